/*
 * Shows the resistance state's water count with a droplet emoji in a Row, or a cross mark once the
 * count is no longer positive.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.ResistanceState

class ResistanceWaterLabel(
    private val resistanceState: ResistanceState
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (resistanceState.water > 0) "💧${resistanceState.water}" else "❌",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
