/*
 * Shows the resistance state's food count as a bold bread-emoji label in a Row, or a cross mark
 * when none is left.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.ResistanceState

class ResistanceFoodLabel(
    private val resistanceState: ResistanceState
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (resistanceState.food > 0) "🍞${resistanceState.food}" else "❌",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
