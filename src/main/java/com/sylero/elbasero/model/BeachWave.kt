package com.sylero.elbasero.model

/**
 * Holds a wave's position, with defaults for width, foam intensity and speed; its instances
 * compare by identity.
 */
class BeachWave(
    val x: Float,
    val y: Float,
    val width: Float = 100f,
    val foamIntensity: Float = 0.8f,
    val speed: Float = 1f
)
