/*
 * Immutable storm state; defaults: intensity 0.5, duration 300, isActive true.
 */
package com.sylero.elbasero.model

data class Storm(
    val x: Float,
    val y: Float,
    val intensity: Float = 0.5f,
    val duration: Int = 300,
    val isActive: Boolean = true
)
