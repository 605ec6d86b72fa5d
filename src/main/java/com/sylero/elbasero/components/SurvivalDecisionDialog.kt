/*
 * Shows a modal choice for one SurvivalDecision: its title and description sit above two
 * full-width buttons labelled with option1 and option2. Pressing a button reports 1 or 2 through
 * onDecision. Because the dismiss handler does nothing, back presses and outside taps leave the
 * dialog open. It goes away only when the caller stops composing it.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.SurvivalDecision

/**
 * onDecision is the only output. It is not told to close anything, so the caller must stop showing
 * this dialog after handling the choice, or the buttons stay on screen and can fire again.
 */
@Composable
fun SurvivalDecisionDialog(
    decision: SurvivalDecision,
    onDecision: (Int) -> Unit
) {
    // Leaving onDismissRequest empty means a tap outside or the back button does nothing, so one
    // of the two buttons is the only exit.
    AlertDialog(
        onDismissRequest = { /* No dismiss, force decision */ },
        title = {
            Text(
                text = "⏰ Decisiones para Sobrevivir",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = decision.title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // The card's container color is fixed rather than taken from the theme, so the
                // description below sets white text explicitly to stay readable.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A237E)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(text = decision.description, color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        },
        confirmButton = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons are stacked in the confirmButton slot instead of using
                // dismissButton, so they share one area and get equal width.
                Button(
                    onClick = { onDecision(1) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF4CAF50)
                    )
                ) {
                    // Center alignment keeps long option text centered when it wraps inside the
                    // full-width button.
                    Text(
                        text = decision.option1,
                        fontSize = 14.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }

                // This button reports choice 2 for option2; callers must map 1 and 2 to the
                // matching options.
                Button(
                    onClick = { onDecision(2) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF2196F3)
                    )
                ) {
                    Text(
                        text = decision.option2,
                        fontSize = 14.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }
        }
    )
}
