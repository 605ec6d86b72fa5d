/*
 * Shows the arrival sequence's status strip, drawn entirely from one VictoryState: a title for the
 * current phase, then a row with Chacho's emotion emoji, his energy and the distance left to the
 * beach. It keeps no state. The emoji comes from getEmotionEmoji in the screens package, so this
 * component depends on that mapping for every emotion value.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.model.VictoryPhase
import com.sylero.elbasero.model.VictoryState
import com.sylero.elbasero.screens.getEmotionEmoji

/**
 * Barra de estado de Chacho durante la llegada: fase, emoción, energía y distancia a la playa.
 */
@Composable
fun VictoryHUD(victoryState: VictoryState) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = when (victoryState.phase) {
                VictoryPhase.APPROACHING -> "🚣 Acercándose a la costa"
                VictoryPhase.SHALLOW_WATER -> "🌊 Aguas poco profundas"
                VictoryPhase.TOUCHING_SAND -> "🏖️ Tocando la arena"
                VictoryPhase.COLLAPSE_RELIEF -> "💫 Colapso de alivio"
                VictoryPhase.CELEBRATION -> "🎉 Celebración"
                VictoryPhase.REFLECTION -> "🌅 Reflexión final"
                VictoryPhase.CREDITS -> "🎬 Créditos finales"
            },
            color = Color(0xFFFFD54F),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        // SpaceEvenly gives the three texts equal gaps. They are not weighted, so a long text
        // pushes the others together instead of wrapping.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // Only the emoji changes with emotion. The name beside it is fixed text.
            Text(
                text = "${getEmotionEmoji(victoryState.emotion)} Chacho",
                color = Color.White,
                fontSize = 14.sp
            )
            // Energy is printed as-is with a % sign after it. Nothing here rounds it or keeps it
            // within 0 to 100.
            Text(
                text = "⚡ Energía: ${victoryState.energy}%",
                color = Color.Cyan,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // distanceToBeach falls from 500 to 0 during the approach and stays 0 afterwards.
            Text(
                text = "🏝️ Playa: ${victoryState.distanceToBeach.toInt()} m",
                color = Color.Green,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
