package com.sylero.elbasero.model

/**
 * Not sealed, so ResistanceDecisions can build each decision as an anonymous object. Each decision
 * offers exactly two options.
 */
interface SurvivalDecision {
    val id: String
    val title: String
    val description: String
    val option1: String
    val option2: String
}
