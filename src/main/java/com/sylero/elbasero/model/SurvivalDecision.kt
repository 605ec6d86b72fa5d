package com.sylero.elbasero.model

/**
 * Sealed, so implementers must share this module and package. Each decision offers exactly two
 * options.
 */
sealed interface SurvivalDecision {
    val id: String
    val title: String
    val description: String
    val option1: String
    val option2: String
}
