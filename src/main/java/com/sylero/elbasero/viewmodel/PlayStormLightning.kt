/*
 * Plays the lightning sound after 800 ms, then the detection sound 1200 ms later.
 */
package com.sylero.elbasero.viewmodel

import kotlinx.coroutines.delay

internal suspend fun ResistanceViewModel.playStormLightning() {
    delay(800L)
    soundManager?.playLightningSound()
    delay(1200L)
    soundManager?.playDetectionSound()
}
