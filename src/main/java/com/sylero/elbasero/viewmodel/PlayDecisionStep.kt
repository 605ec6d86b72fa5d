package com.sylero.elbasero.viewmodel

import kotlinx.coroutines.delay

/**
 * Wait grows with step: step 3 waits 900 ms before the sound.
 */
internal suspend fun ResistanceViewModel.playDecisionStep(step: Int) {
    // Reproducir sonido de pasos con retraso
    delay(300L * step)
    soundManager?.playStepSound()
}
