/*
 * Snapshot of one raft-building round: available and placed pieces, the selected id, progress,
 * completion, a countdown that starts at 120, and two flags.
 */
package com.sylero.elbasero.model

data class ConstructionState(
    val availablePieces: List<BalsaPiece> = emptyList(),
    val placedPieces: List<BalsaPiece> = emptyList(),
    val selectedPieceId: Int? = null,
    val constructionProgress: Float = 0f,
    val isConstructionComplete: Boolean = false,
    val timeRemaining: Int = 120,
    val isTimeWarning: Boolean = false,
    val showPatrol: Boolean = false
)
