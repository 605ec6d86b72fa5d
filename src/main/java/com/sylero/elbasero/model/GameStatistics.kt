/*
 * Immutable summary of a run, with one time field for each of five levels alongside the overall
 * totals.
 */
package com.sylero.elbasero.model

/**
 * survivalRating is stored as given, not derived from the other fields, and defaults to ÉPICO.
 */
data class GameStatistics(
    val totalPlayTime: Long = 0L,
    val level1Time: Long = 0L,
    val level2Time: Long = 0L,
    val level3Time: Long = 0L,
    val level4Time: Long = 0L,
    val level5Time: Long = 0L,
    val totalScore: Int = 0,
    val resourcesCollected: Int = 0,
    val obstaclesAvoided: Int = 0,
    val decisionsCorrect: Int = 0,
    val totalDistance: Float = 0f,
    val bonusPoints: Float = 0f,
    val survivalRating: String = "ÉPICO"
)
