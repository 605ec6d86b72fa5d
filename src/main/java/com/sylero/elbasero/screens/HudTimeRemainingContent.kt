/*
 * Renders a bold white countdown label for the HUD from a seconds value fixed at construction.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HudTimeRemainingContent(private val timeRemaining: Int) {
    @Composable
    fun ColumnScope.Content() {
    // The value is shown exactly as given with an "s" suffix, so 42 becomes "⏰ 42s" and a negative
    // value is not clamped.
    Text(
        text = "⏰ ${timeRemaining}s",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}
}
