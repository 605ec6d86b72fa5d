/*
 * Stops the SoundManager's background music when Compose disposes the effect that returned this
 * object.
 */
package com.sylero.elbasero.screens

import androidx.compose.runtime.DisposableEffectResult

import com.sylero.elbasero.audio.SoundManager

private class StopMusicOnDispose(private val soundManager: SoundManager) :
    DisposableEffectResult {
    override fun dispose() {
        soundManager.stopBackgroundMusic()
    }
}
