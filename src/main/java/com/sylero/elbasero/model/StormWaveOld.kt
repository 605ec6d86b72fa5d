/*
 * Subclasses GameObject, passing 100f and 80f; default speed 6f, double StormWave's.
 */
package com.sylero.elbasero.model

class StormWaveOld(
    override val x: Float,
    override val y: Float,
    val amplitude: Float = 80f,
    val speed: Float = 6f,
    val stormPower: Float = 1f
) : GameObject(x, y, 100f, 80f)
