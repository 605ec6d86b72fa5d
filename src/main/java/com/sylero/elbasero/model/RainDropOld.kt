/*
 * Raindrop position, fall speed and collect flag; a plain class, so no copy().
 */
package com.sylero.elbasero.model

class RainDropOld(
    val x: Float,
    val y: Float,
    val speed: Float = 10f,
    val canCollect: Boolean = false
)
