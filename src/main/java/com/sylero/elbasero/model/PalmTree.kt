package com.sylero.elbasero.model

// Clases para el mundo del juego
class PalmTree(
    val x: Float,
    val y: Float,
    val height: Float = 60f,
    val swayPhase: Float = 0f
)
