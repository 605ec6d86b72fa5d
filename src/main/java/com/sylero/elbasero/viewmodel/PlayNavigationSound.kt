/*
 * Plays an optional water splash for vertical moves, then one cue picked from the state's danger.
 * Checks run in priority order: strong active storm, then fast current, then low energy.
 */
package com.sylero.elbasero.viewmodel

import com.sylero.elbasero.model.OceanState
import kotlinx.coroutines.delay

/**
 * 🌊⚡ Sonidos de Navegación con Contexto
 */
internal suspend fun OceanViewModel.playNavigationSound(direction: String, currentState: OceanState) {
    if (direction == "up" || direction == "down") {
        soundManager?.playCollectWaterSound()
    }
    delay(200)
    // Only the first matching branch plays, so with speed 6 and energy 20 the double wave crash
    // plays and the detection sound does not.
    when {
        currentState.storms.any { it.isActive && it.intensity > 0.6f } -> {
            soundManager?.playWaveCrashSound()
            delay(300)
            soundManager?.playLightningSound()
        }
        currentState.currentSpeed > 5.0f -> {
            soundManager?.playWaveCrashSound()
            delay(150)
            soundManager?.playWaveCrashSound()
        }
        currentState.resources.energia < 30 -> {
            soundManager?.playDetectionSound()
        }
        else -> {
            soundManager?.playWaveCrashSound()
        }
    }
}
