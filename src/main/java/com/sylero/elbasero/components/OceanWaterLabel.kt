/*
 * Renders the ocean state's water count as a small bold label with a droplet emoji, for use inside
 * a Row.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.OceanState

class OceanWaterLabel(
    private val oceanState: OceanState
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = "💧${oceanState.resources.agua}",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
