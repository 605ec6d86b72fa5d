package com.sylero.elbasero.model

/**
 * No GameObject base. A data class, so the storm moves a wave with copy().
 */
data class StormWave(
    val x: Float,
    val y: Float,
    val amplitude: Float = 80f,
    val speed: Float = 3f,
    val stormPower: Float = 1f
)
