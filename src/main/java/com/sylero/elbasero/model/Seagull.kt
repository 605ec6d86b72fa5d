/*
 * Plain class, not data: no copy(), and equality is by identity.
 */
package com.sylero.elbasero.model

class Seagull(
    val x: Float,
    val y: Float,
    val targetX: Float,
    val targetY: Float,
    val speed: Float = 2f,
    val wingPhase: Float = 0f
)
