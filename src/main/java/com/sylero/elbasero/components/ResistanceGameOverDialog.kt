/*
 * Shows a game-over dialog for a shipwreck in one stage: the caller's reason, a fixed message, the
 * distance covered and a navigation tip. It holds no state of its own; the caller decides when it
 * appears and what each button does.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Neither button closes the dialog itself, so after onRestart or onBackToMenu the caller must stop
 * composing it, or it stays on screen.
 */
@Composable
fun ResistanceGameOverDialog(
    reason: String,
    distance: Float,
    onRestart: () -> Unit,
    onBackToMenu: () -> Unit
) {
    // NUNCA permitir cerrarlo al tocar afuera.
    AlertDialog(
        onDismissRequest = {},

        title = {
            Text(
                text = "⚠️ ¡Naufragio!",
                fontWeight = FontWeight.Bold
            )
        },

        text = {
            // Agrupación del texto en una Columna
            Column {
                // The reason comes first, in bold and unchanged, so the caller controls the main
                // message.
                Text(
                    text = reason,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "El Chacho luchó valientemente, pero el mar es muy poderoso.",
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(8.dp))

                // toInt() cuts off the decimals, so 12.9f shows as 12 metros and -0.5f shows as 0.
                Text(
                    text = "Distancia recorrida en esta etapa: ${distance.toInt()} metros",
                    fontSize = 12.sp,
                    color = Color.Gray
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Pista para el jugador
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A237E) // Azul marino oscuro
                    )
                ) {
                    // The two string parts are joined with +, and the "\n" keeps the tip heading
                    // on its own line above the advice.
                    Text(
                        text = "💡 TIP DE NAVEGACIÓN:\nSi ves un círculo negro y te tira, ¡muévete! " +
                                "Fíjate además en las olas grises: ¡en la próxima ronda las aplicaciones se desactivarán y causarán remolinos en esas zonas!",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 16.sp,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            }
        },

        confirmButton = {
            Button(
                onClick = onRestart,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
            ) {
                // The confirm slot calls onRestart and replays the same stage.
                Text("🔄 Reintentar Etapa", color = Color.Black, fontWeight = FontWeight.Bold)
            }
        },

        dismissButton = {
            OutlinedButton(
                onClick = onBackToMenu
            ) {
                // The dismiss slot is an outlined button that calls onBackToMenu, so it looks
                // secondary next to the orange retry button.
                Text("🏠 Menú Principal", textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
            }
        }
    )
}
