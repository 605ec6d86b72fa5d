/*
 * Displays a message chosen from the resistance state as small white italic text with padding, for
 * placement inside a Column.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.ResistanceState

class ResistanceMessageLabel(
    private val resistanceState: ResistanceState
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = getResistanceMessage(resistanceState),
            modifier = Modifier.padding(12.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontStyle = FontStyle.Italic
        )
    }
}
