package com.sylero.elbasero.model

// Estado completo de la victoria
data class VictoryState(
    val phase: VictoryPhase = VictoryPhase.APPROACHING,
    val balsaX: Float = 50f,
    val balsaY: Float = 300f,
    val distanceToBeach: Float = 500f,
    val isGameActive: Boolean = false,
    val currentTime: Long = 0L,
    val approachProgress: Float = 0f, // Progreso hacia la costa

    // Visibilidad
    val beachVisibility: Float = 0f, // Qué tan visible está la playa
    val canSeeDetails: Boolean = false,
    val canHearWaves: Boolean = false,

    // Estado de Chacho
    val energy: Int = 30,
    val emotion: ChachoEmotion = ChachoEmotion.EXHAUSTED,
    val finalWords: String = "",

    // Efectos ambientales
    val seagulls: List<Seagull> = emptyList(),
    val palmTrees: List<PalmTree> = emptyList(),
    val beachWaves: List<BeachWave> = emptyList(),
    val sunriseProgress: Float = 0f, // Amanecer gradual

    // Gente en la playa
    val peopleOnBeach: List<BeachPerson> = emptyList(),

    // Hitos de la victoria
    val hasReachedShallowWater: Boolean = false,
    val hasSteppedOnSand: Boolean = false,
    val hasCollapsedOnBeach: Boolean = false,
    val showingCredits: Boolean = false
)
