/*
 * Ends the ocean level with a modal dialog that shows the caller's reason, the whole metres sailed
 * and a score label worked out from that distance. The restart and menu buttons only invoke the
 * caller's callbacks. The dialog keeps no state of its own, so it goes away only when the caller
 * stops composing it.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Game-over dialog for the ocean. The empty onDismissRequest keeps it open until the player
 * restarts or goes back to the menu.
 */
@Composable
fun OceanGameOverDialog(reason: String, distanceSailed: Float, onRestart: () -> Unit, onBackToMenu: () -> Unit) {
    // AlertDialog lays the two buttons out by its own Material rules. Restart sits in the confirm
    // slot and the menu in the dismiss slot.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            Button(
                onClick = onRestart,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
            ) {
                Text("🔄 INTENTAR DE NUEVO")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onBackToMenu) {
                Text("🏠 MENÚ")
            }
        },
        title = {
            Text(
                text = "🌊 NAUFRAGIO",
                fontWeight = FontWeight.Bold,
                fontSize = 24.sp
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // reason is shown exactly as given. Centring keeps a multi-line reason readable
                // under the centred column.
                Text(
                    text = reason,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                // Keeps the caller's reason visually apart from the distance and score figures
                // below it.
                Spacer(modifier = Modifier.height(8.dp))
                // toInt truncates, so 123.9 shows as 123 m.
                Text(
                    text = "🚣 Distancia navegada: ${distanceSailed.toInt()} m",
                    color = Color.Cyan,
                    fontSize = 14.sp
                )
                // Same ocean term as calculateFinalScore in MainActivity: two points a metre.
                with(OceanScoreLabel((distanceSailed * 2).toInt())) { invoke() }
            }
        }
    )
}
