/*
 * Immutable shark state; defaults: speed 4, not attacking, attackCooldown 0.
 */
package com.sylero.elbasero.model

data class Shark(
    val x: Float,
    val y: Float,
    val speed: Float = 4f,
    val isAttacking: Boolean = false,
    val attackCooldown: Int = 0
)
