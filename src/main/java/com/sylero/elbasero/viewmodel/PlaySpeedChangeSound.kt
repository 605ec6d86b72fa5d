/*
 * Maps a new speed to a sound pattern in three bands, with strict thresholds.
 */
package com.sylero.elbasero.viewmodel

import kotlinx.coroutines.delay

/**
 * 🚀 Sonidos de Cambio de Velocidad
 */
internal suspend fun OceanViewModel.playSpeedChangeSound(newSpeed: Float) {
    // A speed of exactly 6.0 takes the middle band and 3.0 takes the last one.
    when {
        newSpeed > 6.0f -> {
            soundManager?.playWaveCrashSound()
            delay(200)
            soundManager?.playWaveCrashSound()
        }
        newSpeed > 3.0f -> {
            soundManager?.playCollectWaterSound()
            delay(300)
            soundManager?.playWaveCrashSound()
        }
        else -> {
            soundManager?.playCollectWaterSound()
        }
    }
}
