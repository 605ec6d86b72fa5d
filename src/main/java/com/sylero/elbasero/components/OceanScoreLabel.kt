/*
 * Draws the final score as large white bold text with padding inside a Column; the score is a
 * plain Int fixed at construction, so a new score needs a new instance.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class OceanScoreLabel(
    private val finalScore: Int
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = "PUNTUACIÓN: $finalScore",
            modifier = Modifier.padding(16.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
