package com.sylero.elbasero.screens

import androidx.compose.runtime.Composable
import com.sylero.elbasero.viewmodel.GameViewModel

// SKELETON: to be written (issue 3)
@Composable
fun GameScreen(viewModel: GameViewModel, onExitGame: () -> Unit) {
}
