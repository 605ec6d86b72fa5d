/*
 * Drives MainActivity under Robolectric through its first screens and its background music. The
 * first test holds the Compose clock still and steps it by hand. It finds the splash after 3 s and
 * the menu 8 s later, saves each as a PNG, then opens and closes the instructions dialog. The
 * second test checks that a rotation keeps the same activity, starts looping music on the
 * SoundManager singleton and pauses the activity. It then expects the manager to have dropped its
 * player and streams, read through reflection on its private field.
 */
package com.sylero.elbasero

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.os.Looper
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sylero.elbasero.audio.SoundManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    // Never destroys the activity: MainActivity.onDestroy calls System.exit.
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The app's start, as README runs it: the splash, then the menu, each saved as a picture under target/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splashLeadsToMenuAndInstructionsOpenAndClose() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With auto-advance off, the splash's timed change to the menu waits for the advanceTimeBy
        // calls below, so each screen is checked at a known moment.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(3_000)
        compose.onNodeWithText("EL BALSERO").assertExists()
        compose.onNodeWithText("Navega hacia tus sueños").assertExists()
        snapshot(activity, "target/start-1-splash.png")

        // 11 s in all from the start: past the splash, the menu is up.
        compose.mainClock.advanceTimeBy(8_000)
        compose.onNodeWithText("JUGAR").assertExists()
        snapshot(activity, "target/start-2-menu.png")
        compose.onNodeWithText("📋 CÓMO JUGAR").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNode(isDialog()).assertExists()
        compose.onNodeWithText("¡ENTENDIDO!").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNode(isDialog()).assertDoesNotExist()
        compose.onNodeWithText("JUGAR").assertExists()
    }

    @Test
    fun musicPlaysThroughMediaPlayerAndStopsOnPause() {
        // Robolectric's MediaPlayer needs media info before it can prepare a source; this gives
        // each one a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val running = activity.get()
        // Turning the device keeps the running game
        activity.configurationChange(Configuration(running.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // configurationChange recreates the activity unless it handles the change itself, so the
        // same instance shows it was kept.
        assertSame(running, activity.get())
        val soundManager = SoundManager.getInstance()
        soundManager.startBackgroundMusic(null, R.raw.azucar)
        val player = playerOf(soundManager)!!
        assertTrue(player.isPlaying)
        assertTrue(player.isLooping)

        // A dialog over the app pauses it: the sound stops, the game is not ended
        activity.pause()
        // Runs the work the pause posted to the main looper before the checks read its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(running.isFinishing)
        assertEquals(null, playerOf(soundManager))
        assertEquals(0, soundManager.getActiveStreamsCount())
        assertFalse(ShadowMediaPlayer.State.STARTED == shadowOf(player).state)
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB bitmap; the native graphics mode set
     * on the first test is what gives real pixels, and the target/ folder must exist for the file
     * to open.
     */
    private fun snapshot(activity: MainActivity, path: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun playerOf(soundManager: SoundManager): MediaPlayer? =
        SoundManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(soundManager) as MediaPlayer?
}
