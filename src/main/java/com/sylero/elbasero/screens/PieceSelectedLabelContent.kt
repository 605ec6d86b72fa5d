/*
 * Renders a small white Spanish caption announcing which BalsaPiece is currently selected.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylero.elbasero.model.BalsaPiece

internal class PieceSelectedLabelContent(private val piece: BalsaPiece) {
    @Composable
    fun ColumnScope.Content() {
    // The name comes from getPieceDisplayName applied to the piece's type, so any two pieces of
    // the same type produce an identical caption.
    Text(
        text = "📍 ${getPieceDisplayName(piece.type)} seleccionada",
        color = Color.White,
        fontSize = 12.sp,
        modifier = Modifier.padding(8.dp)
    )
}
}
