package com.sylero.elbasero.model

/**
 * duration defaults to 4000. Most VictoryMessages entries still pass it explicitly.
 */
data class VictoryMessage(
    val text: String,
    val duration: Int = 4000,
    val emotion: ChachoEmotion,
    val isNarrative: Boolean = false // Si es mensaje narrativo
)
