/*
 * Plays the collect sound after 500 ms, then the step sound 800 ms later.
 */
package com.sylero.elbasero.viewmodel

import kotlinx.coroutines.delay

internal suspend fun ResistanceViewModel.playStormCollect() {
    delay(500L)
    soundManager?.playCollectSound()
    delay(800L)
    soundManager?.playStepSound()
}
