package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.model.ResistanceState

/**
 * Top bar of level 4: Chacho's vital signs, the raft and the progress to the coast, one button
 * each for food, water and the improvised resource, and a line on how Chacho is doing.
 */
@Composable
fun ResistanceHUD(
    state: ResistanceState,
    onUseFood: () -> Unit,
    onUseWater: () -> Unit,
    onUseImprovisedResource: () -> Unit
) {
    // Progress runs from 0 at the start to 1 at targetDistance, where the level ends.
    val progress = (state.distance / state.targetDistance).coerceIn(0f, 1f)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Black.copy(alpha = 0.85f)
        )
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // Signos vitales del Chacho
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                VitalSign("🍽️ Hambre", state.hunger)
                VitalSign("🥵 Sed", state.thirst)
                VitalSign("⚡ Energía", state.energy)
                VitalSign("💪 Moral", state.morale)
                VitalSign("🚣 Balsa", state.balsaCondition.toFloat())
            }

            // Progreso hacia la costa
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("🏁 Costa", color = Color.Gray, fontSize = 10.sp)
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    color = Color(0xFF4CAF50)
                )
                Text("${(progress * 100).toInt()}%", color = Color.Green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }

            // Recursos: cada botón gasta uno y muestra ❌ cuando no queda
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                Button(
                    onClick = onUseFood,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                ) {
                    with(ResistanceFoodLabel(state)) { invoke() }
                }
                Button(
                    onClick = onUseWater,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3))
                ) {
                    with(ResistanceWaterLabel(state)) { invoke() }
                }
                Button(
                    onClick = onUseImprovisedResource,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF795548))
                ) {
                    with(ResistanceImprovisedLabel(state)) { invoke() }
                }
            }

            with(ResistanceMessageLabel(state)) { invoke() }
        }
    }
}

// One vital sign on the 0-100 scale, shown red once it falls below 20.
@Composable
private fun VitalSign(label: String, value: Float) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.Gray, fontSize = 10.sp)
        Text(
            "${value.toInt()}",
            color = if (value < 20f) Color.Red else Color.Cyan,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The HUD's line on Chacho's state. The first match wins, so the raft sinking outranks thirst,
 * thirst outranks hunger, and so on down to the calm default.
 */
fun getResistanceMessage(state: ResistanceState): String = when {
    state.balsaCondition < 20 -> "🚨 ¡La balsa se está deshaciendo!"
    state.thirst < 20f -> "🥵 El Chacho se muere de sed..."
    state.hunger < 20f -> "😫 El Chacho tiene mucha hambre..."
    state.energy < 20f -> "😵 El Chacho casi no puede remar..."
    state.isInStorm -> "⛈️ ¡Aguanta la tormenta, Chacho!"
    state.morale < 30f -> "😔 El Chacho está perdiendo la esperanza..."
    state.floridaVisibility > 0.5f -> "🏖️ ¡Florida está ahí mismo! ¡Dale, Chacho!"
    else -> "🚣 El Chacho rema rumbo a la costa."
}
