package com.sylero.elbasero.screens

import androidx.compose.runtime.Composable
import com.sylero.elbasero.viewmodel.OceanViewModel

// SKELETON: to be written (issue 5)
@Composable
fun OceanScreen(
    viewModel: OceanViewModel,
    onLevelComplete: () -> Unit,
    onGameOver: (String, String) -> Unit,
    onExit: () -> Unit
) {
}
