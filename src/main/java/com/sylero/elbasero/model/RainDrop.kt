package com.sylero.elbasero.model

/**
 * A data class, so a falling drop is moved with copy().
 */
data class RainDrop(
    val x: Float,
    val y: Float,
    val speed: Float = 4f,
    val canCollect: Boolean = false
)
