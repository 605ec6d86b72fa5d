/*
 * Holds one immutable snapshot of a game run, so callers build each updated state with copy()
 * instead of changing fields.
 */
package com.sylero.elbasero.model

/**
 * Nothing here keeps the status flags consistent, so a state can be both paused and over.
 */
data class GameState(
    val currentLevel: Int = 1,
    val score: Int = 0,
    val lives: Int = 3,
    val isGameActive: Boolean = false,
    val isGamePaused: Boolean = false,
    val isGameOver: Boolean = false,
    val isLevelComplete: Boolean = false,
    val playerHealth: Int = 100,
    val detectionLevel: Int = 0,
    val resourcesCollected: Resources = Resources(),
    val currentTime: Long = 0L,
    val targetResources: Resources = Resources(2, 2, 1, 1)
)
