package com.sylero.elbasero.model

/**
 * Immutable, so change it through copy(). The first phase ends at targetDistance, 500 of the 1000
 * totalDistance, which is halfway. Resources are Floats on 0-100, while balsaCondition is an Int
 * on the same scale.
 */
data class ResistanceState(
    // Navegación
    val balsaX: Float = 100f,
    val balsaY: Float = 200f,
    val distance: Float = 0f,
    val targetDistance: Float = 500f, // Primera fase: 500 metros hasta ver costa
    val totalDistance: Float = 1000f, // Distancia total hasta Florida
    val isGameActive: Boolean = false,
    val gameTime: Long = 0L,

    // Recursos básicos (0-100)
    val hunger: Float = 70f,
    val thirst: Float = 56f,
    val energy: Float = 75f,
    val morale: Float = 70f,
    val balsaCondition: Int = 75,

    // Inventario
    val food: Int = 3, // Porciones de comida
    val water: Int = 2, // Bidones de agua
    val improvised: Int = 1, // Materiales improvisados

    // Clima y peligros
    val stormIntensity: Float = 0f, // 0-1
    val stormDuration: Int = 250,
    val isInStorm: Boolean = false,
    val lightningStrikes: List<Lightning> = emptyList(),
    val waves: List<StormWave> = emptyList(),
    val rainDrops: List<RainDrop> = emptyList(),

    // Estado de navegación
    val coastSighting: Boolean = true, // Primer avistamiento al inicio
    val floridaVisibility: Float = 0.1f // 0-1
)
