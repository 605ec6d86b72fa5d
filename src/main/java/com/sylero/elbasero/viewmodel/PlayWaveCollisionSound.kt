/*
 * Picks a collision sound pattern by wave type, escalating from one crash to a double crash ending
 * in the game-over sound.
 */
package com.sylero.elbasero.viewmodel

import com.sylero.elbasero.model.WaveType
import kotlinx.coroutines.delay

/**
 * 🌊 Sonidos de Colisión con Ola
 */
internal suspend fun OceanViewModel.playWaveCollisionSound(waveType: WaveType) {
    // A null soundManager skips every sound but the delays still run, so timing is kept.
    when (waveType) {
        WaveType.NORMAL -> {
            soundManager?.playWaveCrashSound()
        }
        WaveType.BIG -> {
            soundManager?.playWaveCrashSound()
            delay(200)
            soundManager?.playDetectionSound()
        }
        WaveType.TSUNAMI -> {
            soundManager?.playWaveCrashSound()
            delay(100)
            soundManager?.playWaveCrashSound()
            delay(300)
            // This only plays the sound; ending the game is not handled in this function.
            soundManager?.playGameOverSound()
        }
    }
}
