package com.sylero.elbasero.screens

import androidx.compose.runtime.Composable
import com.sylero.elbasero.model.BalsaPieceType
import com.sylero.elbasero.viewmodel.ConstructionViewModel

// SKELETON: to be written (issue 4)
@Composable
fun ConstructionScreen(viewModel: ConstructionViewModel, onComplete: () -> Unit, onExit: () -> Unit) {
}

fun getPieceDisplayName(type: BalsaPieceType): String = type.name
