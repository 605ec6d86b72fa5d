package com.sylero.elbasero.model

// Focos de corriente/olas
data class Wave(
    val x: Float,
    val y: Float,
    val amplitude: Float = 60f,
    val speed: Float = 3f,
    val waveType: WaveType = WaveType.NORMAL
)
