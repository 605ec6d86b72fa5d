package com.sylero.elbasero.model

/**
 * Plain class, so equality is by identity and there is no copy().
 */
class RainDrop(
    val x: Float,
    val y: Float,
    val speed: Float = 4f,
    val canCollect: Boolean = false
)
