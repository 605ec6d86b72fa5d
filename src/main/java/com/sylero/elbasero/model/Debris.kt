/*
 * Holds one debris item's position, its DebrisType and a rotation that defaults to zero.
 */
package com.sylero.elbasero.model

data class Debris(
    val x: Float,
    val y: Float,
    val debrisType: DebrisType,
    val rotation: Float = 0f
)
