package com.sylero.elbasero.components

import androidx.compose.runtime.Composable

// SKELETON: to be written (issue 5)
@Composable
fun OceanGameOverDialog(reason: String, survivalTime: Float, onRestart: () -> Unit, onBackToMenu: () -> Unit) {
}
