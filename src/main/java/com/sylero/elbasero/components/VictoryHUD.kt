package com.sylero.elbasero.components

import androidx.compose.runtime.Composable
import com.sylero.elbasero.model.VictoryState

// SKELETON: to be written (issue 7)
@Composable
fun VictoryHUD(victoryState: VictoryState) {
}
