/*
 * Shows a full-width bar with two buttons that pass taps straight to the caller's move callbacks.
 * From the state it reads only isGameActive, and it moves nothing itself.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sylero.elbasero.model.ResistanceState

/**
 * Up and down buttons for the raft. The view model keeps the raft within its bounds; the buttons
 * only answer while the level is being played.
 */
@Composable
fun ResistanceControls(state: ResistanceState, onMoveUp: () -> Unit, onMoveDown: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF01579B))
            .padding(8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // A disabled Button ignores taps, so onMoveUp is never called while isGameActive is false.
        // No tap is kept for later when the level becomes active again.
        Button(
            onClick = onMoveUp,
            enabled = state.isGameActive,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
        ) {
            Text("⬆️ ARRIBA", fontWeight = FontWeight.Bold)
        }
        // This button uses the same enabled condition as the up button, so the two are always
        // enabled or disabled together.
        Button(
            onClick = onMoveDown,
            enabled = state.isGameActive,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
        ) {
            Text("⬇️ ABAJO", fontWeight = FontWeight.Bold)
        }
    }
}
