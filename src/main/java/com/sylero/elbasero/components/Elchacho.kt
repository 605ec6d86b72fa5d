/*
 * Draws two stateless Compose pieces of a game screen: a directional pad that turns taps into
 * Direction values or a stop request, and a game-over dialog that shows the score and offers a
 * restart or a return to the menu. Every tap goes straight to a callback the caller passes in, so
 * the caller owns movement, game status and whether the dialog is shown.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.Direction

/**
 * Lays the buttons out in a cross: north on top, a middle row of west, stop and east, and south
 * below. All are 60 dp square so the cross stays aligned. Each arrow passes its own fixed
 * Direction to onMove, while stop calls onStop.
 */
@Composable
fun GameControls(
    onMove: (Direction) -> Unit,
    onStop: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF263238))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Norte
            Button(
                onClick = { onMove(Direction.NORTH) },
                modifier = Modifier.size(60.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF37474F))
            ) {
                Text("⬆️", fontSize = 24.sp)
            }
            
            // The parent column centers this row horizontally, so the stop button sits directly
            // under north and above south.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Oeste
                Button(
                    onClick = { onMove(Direction.WEST) },
                    modifier = Modifier.size(60.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF37474F))
                ) {
                    Text("⬅️", fontSize = 24.sp)
                }
                
                // Detener
                Button(
                    onClick = onStop,
                    modifier = Modifier.size(60.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) {
                    // The stop icon uses 20 sp instead of the arrows' 24 sp, and a green container
                    // sets it apart from the grey arrows.
                    Text("⏹️", fontSize = 20.sp)
                }
                
                // Este
                Button(
                    onClick = { onMove(Direction.EAST) },
                    modifier = Modifier.size(60.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF37474F))
                ) {
                    Text("➡️", fontSize = 24.sp)
                }
            }
            
            // Sur
            Button(
                onClick = { onMove(Direction.SOUTH) },
                modifier = Modifier.size(60.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF37474F))
            ) {
                Text("⬇️", fontSize = 24.sp)
            }
        }
    }
}

/**
 * The dialog has no visibility flag of its own and shows whenever the caller composes it, so the
 * caller must stop composing it after either callback runs.
 */
@Composable
fun GameOverDialog(
    score: Int,
    onRestart: () -> Unit,
    onBackToMenu: () -> Unit
) {
    // onDismissRequest is empty, so back presses and taps outside the dialog do nothing. The two
    // buttons are the only way out.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            Button(onClick = onRestart) {
                Text("Continuar la lucha")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onBackToMenu) {
                Text("Rendirse")
            }
        },
        title = {
            Text(
                text = "¡ESTÁS MUERTO, HERMANO!",
                fontWeight = FontWeight.Bold,
                color = Color.Red,
                fontSize = 24.sp,
            )
        },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // The score is printed exactly as given, so a score of 1500 shows as "Puntuación
                // final: 1500".
                Text("Puntuación final: $score")
                Spacer(Modifier.height(8.dp))
                Text("No te rindas, hermano. La libertad está ahí esperándote.", color = Color.Gray, fontSize = 14.sp)
            }
        }
    )
}
