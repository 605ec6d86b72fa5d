/*
 * Plays a two-beat cue for consuming food or water, then after a pause adds a cue chosen by the
 * energy in the given state. The caller's coroutine stays suspended for the whole sequence: about
 * 600 ms for food and 700 ms for water.
 */
package com.sylero.elbasero.viewmodel

import com.sylero.elbasero.model.OceanState
import kotlinx.coroutines.delay

/**
 * 💊 Sonidos de Consumo de Alimentos/Agua
 */
internal suspend fun OceanViewModel.playConsumptionSound(type: String, currentState: OceanState) {
    // Any other type string plays no first cue but still waits and plays the energy cue.
    when (type) {
        "food" -> {
            soundManager?.playCollectSound()
            delay(200)
            soundManager?.playCollectSound()
        }
        "water" -> {
            soundManager?.playCollectWaterSound()
            delay(300)
            soundManager?.playCollectWaterSound()
        }
    }
    delay(400)
    when {
        // Energy from 40 to 70 inclusive falls through to the step sound; for example, 40 gives
        // step and 71 gives win.
        currentState.resources.energia < 40 -> soundManager?.playDetectionSound()
        currentState.resources.energia > 70 -> soundManager?.playWinSound()
        else -> soundManager?.playStepSound()
    }
}
