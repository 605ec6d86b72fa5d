package com.sylero.elbasero.model

// Data classes para el juego
data class Player(
    val x: Float = 50f,
    val y: Float = 50f,
    val speed: Float = 5f,
    val isMoving: Boolean = false,
    val direction: Direction = Direction.SOUTH,
    val isHidden: Boolean = false,
    val name: String = "El Chacho"
)
