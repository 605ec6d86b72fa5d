package com.sylero.elbasero.model

// Clases de datos para el océano
data class OceanState(
    val balsaX: Float = 100f,
    val balsaY: Float = 200f,
    val balsaHealth: Int = 100,
    val distance: Float = 0f,
    val targetDistance: Float = 1000f,
    val currentSpeed: Float = 5f,
    val isGameActive: Boolean = false,
    val gameTime: Long = 0L,
    val waves: List<Wave> = emptyList(),
    val sharks: List<Shark> = emptyList(),
    val debris: List<Debris> = emptyList(),
    val storms: List<Storm> = emptyList(),
    val resources: OceanResources = OceanResources(),
    val coastSighting: Boolean = false
)
