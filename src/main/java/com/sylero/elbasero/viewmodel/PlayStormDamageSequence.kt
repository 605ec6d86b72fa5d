/*
 * Builds a storm-hit sequence whose length grows with intensity, always including one wave crash.
 */
package com.sylero.elbasero.viewmodel

import kotlinx.coroutines.delay

/**
 * ⚡ Secuencia Completa de Daño por Tormenta
 */
internal suspend fun OceanViewModel.playStormDamageSequence(intensity: Float) {
    if (intensity > 0.8f) {
        soundManager?.playLightningSound()
        delay(200)
    }
    soundManager?.playWaveCrashSound()
    // An intensity of 0.9 plays lightning, crash and detection; 0.7 plays crash and detection.
    if (intensity > 0.6f) {
        delay(500)
        soundManager?.playDetectionSound()
    }
}
