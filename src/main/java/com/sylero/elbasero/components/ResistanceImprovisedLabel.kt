/*
 * Shows the resistance state's improvised count with a coconut emoji in a Row, and falls back to a
 * cross mark when the count is not positive.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.ResistanceState

class ResistanceImprovisedLabel(
    private val resistanceState: ResistanceState
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (resistanceState.improvised > 0) "🥥${resistanceState.improvised}" else "❌",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
