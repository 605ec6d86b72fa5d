package com.sylero.elbasero.model

/**
 * Plain class with no GameObject base. Equality is by identity and there is no copy().
 */
class StormWave(
    val x: Float,
    val y: Float,
    val amplitude: Float = 80f,
    val speed: Float = 3f,
    val stormPower: Float = 1f
)
