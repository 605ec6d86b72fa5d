/*
 * Plays level 1 of the full app from the menu using only the on-screen controls, and checks the
 * HUD texts after each step. Each tap is followed by 500 ms of Compose time; waitForGameOver also
 * runs the main looper in 5 s steps so the patrols move. The path collects madera, agua and cuerda
 * and checks that pause freezes the controls. It waits beside a patrol until caught, then retries
 * with score and target reset and the music still playing. Finally it gets caught again and
 * returns to the menu.
 */
package com.sylero.elbasero

import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sylero.elbasero.audio.SoundManager
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Level1PathTest {
    // Never destroys the activity: MainActivity.onDestroy calls System.exit.
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun jugarShowsTheStreetsWhereChachoCollectsIsCaughtAndRetriesOrLeaves() {
        // Gives every MediaPlayer a 1000 ms duration so the level music can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.mainClock.autoAdvance = false
        // With auto-advance off, 9 s carries the app past the splash to the menu.
        compose.mainClock.advanceTimeBy(9_000)
        compose.onNodeWithText("JUGAR").performClick()
        settle()

        compose.onNodeWithText("💰 0").assertExists()
        compose.onNodeWithText("👁️ Detección: 0% · SEGURO").assertExists()
        compose.onNodeWithText("🎯 Busca 2 madera más (0%)").assertExists()
        // startGame hands SoundManager no Context: the level's music still plays
        assertTrue(musicPlayer()!!.isPlaying)

        // Chacho starts at 80,80, within reach of the madera at 120,100
        click("➡️")
        compose.onNodeWithText("💰 50").assertExists()
        // 16% after one item and 50% after three fit a goal of six items, rounded down.
        compose.onNodeWithText("🎯 Busca 1 madera más (16%)").assertExists()

        // Paused, the controls do nothing
        click("⏸️")
        compose.onNodeWithText("⏸️ PAUSA").assertExists()
        click("⬇️", 15)
        compose.onNodeWithText("💰 50").assertExists()
        click("CONTINUAR")
        compose.onNodeWithText("⏸️ PAUSA").assertDoesNotExist()

        // Walking down takes the agua (100) and then the cuerda (75)
        click("⬇️", 15)
        // 50 for the madera plus 100 for the agua, the amounts ScoreManager gives.
        compose.onNodeWithText("💰 150").assertExists()
        click("⬇️", 38)
        compose.onNodeWithText("💰 225").assertExists()
        compose.onNodeWithText("🎯 Busca 1 madera más (50%)").assertExists()

        // Standing beside the blue patrol's route until it comes by and sees him
        click("⏹️")
        waitForGameOver()
        compose.onNodeWithText("👁️ Detección: 100% · ¡CRÍTICO!").assertExists()

        click("INTENTAR DE NUEVO")
        compose.onNodeWithText("¡GAME OVER!").assertDoesNotExist()
        compose.onNodeWithText("💰 0").assertExists()
        compose.onNodeWithText("🎯 Busca 2 madera más (0%)").assertExists()
        assertTrue(musicPlayer()!!.isPlaying)

        click("⬇️", 53)
        waitForGameOver()
        click("MENÚ PRINCIPAL")
        compose.onNodeWithText("¡GAME OVER!").assertDoesNotExist()
        compose.onNodeWithText("JUGAR").assertExists()
        compose.onNodeWithText("⏸️").assertDoesNotExist()
    }

    private fun click(text: String, times: Int = 1) {
        repeat(times) { compose.onNodeWithText(text).performClick() }
        settle()
    }

    private fun settle() = compose.mainClock.advanceTimeBy(500)

    private fun waitForGameOver() {
        var checks = 0
        // checks++ runs only while no game over shows, so the loop stops after 12 rounds, 60 s of
        // looper time; if nothing appears by then, the assert below fails.
        while (compose.onAllNodesWithText("¡GAME OVER!").fetchSemanticsNodes().isEmpty() && checks++ < 12) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
            settle()
        }
        compose.onNodeWithText("¡GAME OVER!").assertExists()
    }

    private fun musicPlayer(): MediaPlayer? =
        SoundManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(SoundManager.getInstance()) as MediaPlayer?
}
