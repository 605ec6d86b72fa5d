package com.sylero.elbasero.components

import androidx.compose.runtime.Composable
import com.sylero.elbasero.model.ResistanceState

// SKELETON: to be written (issue 6)
@Composable
fun ResistanceControls(state: ResistanceState, onMoveUp: () -> Unit, onMoveDown: () -> Unit) {
}
