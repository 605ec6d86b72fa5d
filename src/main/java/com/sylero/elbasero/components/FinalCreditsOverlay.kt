package com.sylero.elbasero.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sylero.elbasero.model.GameStatistics

// SKELETON: to be written (issue 7)
@Composable
fun FinalCreditsOverlay(statistics: GameStatistics, modifier: Modifier = Modifier) {
}
