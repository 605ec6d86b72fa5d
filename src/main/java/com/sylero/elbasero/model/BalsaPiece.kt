/*
 * Holds one raft piece's current position, its target position, a placed flag and a rotation as an
 * immutable value.
 */
package com.sylero.elbasero.model

data class BalsaPiece(
    val id: Int,
    val type: BalsaPieceType,
    val x: Float,
    val y: Float,
    val isPlaced: Boolean = false,
    val correctX: Float,
    val correctY: Float,
    val rotation: Float = 0f
)
