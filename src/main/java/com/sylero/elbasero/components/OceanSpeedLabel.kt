/*
 * Shows the ocean state's current speed as small padded white text inside a Column, with a
 * lightning emoji and a km/h suffix.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.OceanState

class OceanSpeedLabel(
    private val oceanState: OceanState
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            text = "⚡ ${oceanState.currentSpeed.toInt()} km/h",
            modifier = Modifier.padding(8.dp),
            color = Color.White,
            fontSize = 10.sp
        )
    }
}
