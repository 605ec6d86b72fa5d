/*
 * Renders single composables, each in its own fresh ComponentActivity, and drives them by hand: a
 * water gauge that drains and restarts, a walking sprite, a preview screen with a countdown, and
 * two game-over dialogs. Most tests switch off the compose clock's autoAdvance, so timed effects
 * move only by advance() and each assertion lands at a known instant. The sprite test reads real
 * rendered pixels, so it needs native graphics and a fixed screen density.
 */
package com.sylero.elbasero

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sylero.elbasero.components.GameOverDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.sylero.elbasero.components.ResistanceGameOverDialog as StageGameOverDialog

@RunWith(RobolectricTestRunner::class)
class StandaloneScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var activity: ComponentActivity

    /**
     * Builds a new activity on each call and keeps it in the field, because spriteColor draws that
     * activity's decor view.
     */
    private fun setContent(content: @Composable () -> Unit) {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent(content = content)
    }

    private fun advance(ms: Long) = compose.mainClock.advanceTimeBy(ms)

    @Test
    fun chachoGameScreenDrainsWaterAndRestarts() {
        compose.mainClock.autoAdvance = false
        setContent { ChachoGameScreen() }
        compose.onNodeWithText("Nivel de Agua de Chacho: 100").assertExists()
        // The gauge loses 10 each second, so 100 becomes 80 after 2 s. The extra 50 ms puts the
        // clock just past the second step.
        advance(2_050)
        compose.onNodeWithText("Nivel de Agua de Chacho: 80").assertExists()
        compose.onNodeWithText("Darle Agua a Chacho").performClick()
        advance(50)
        compose.onNodeWithText("Nivel de Agua de Chacho: 100").assertExists()

        // After the refill to 100, ten seconds of drain reach 0, which shows the death message.
        advance(10_000)
        compose.onNodeWithText("Nivel de Agua de Chacho: 0").assertExists()
        compose.onNodeWithText("¡Chacho se murió de sed!").assertExists()
        compose.onNodeWithText("Reiniciar").performClick()
        advance(50)
        compose.onNodeWithText("Nivel de Agua de Chacho: 100").assertExists()
        compose.onNodeWithText("¡Chacho se murió de sed!").assertDoesNotExist()
        advance(1_000)
        // After Reiniciar the drain runs again from 100, so one second later the gauge shows 90.
        compose.onNodeWithText("Nivel de Agua de Chacho: 90").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h800dp-mdpi") // the sprite starts at 300 px, past a small screen's edge
    fun chachoWalkerTurnsMovesAndCyclesFrames() {
        compose.mainClock.autoAdvance = false
        setContent { ChachoWalker() }
        advance(100)
        val chacho = compose.onNodeWithContentDescription("Chacho")
        val start = chacho.getUnclippedBoundsInRoot()

        compose.onNodeWithText("→").performClick()
        advance(1_000)
        val right = chacho.getUnclippedBoundsInRoot()
        // Bounds are in dp and are converted to px for the 20-pixel step.
        val px = with(compose.density) { (right.left - start.left).toPx() }
        assertEquals(20f, px, 1f)
        assertEquals(start.top, right.top)

        compose.onNodeWithText("↑").performClick()
        advance(1_000)
        assertEquals(20f, with(compose.density) { (right.top - chacho.getUnclippedBoundsInRoot().top).toPx() }, 1f)

        // Presses during a move add their steps instead of cutting it short
        val before = chacho.getUnclippedBoundsInRoot()
        // Three presses 100 ms apart, then a one-second wait, give 40 px right and 20 px up, so
        // each press adds its step to the move in progress.
        listOf("→", "→", "↑").forEach { compose.onNodeWithText(it).performClick(); advance(100) }
        advance(1_000)
        val after = chacho.getUnclippedBoundsInRoot()
        assertEquals(40f, with(compose.density) { (after.left - before.left).toPx() }, 1f)
        assertEquals(20f, with(compose.density) { (before.top - after.top).toPx() }, 1f)

        // Facing left, a new frame shows every 200 ms from walk_left_0, _1, _2, _0: four in a row show all three.
        compose.onNodeWithText("←").performClick()
        // Four samples 200 ms apart on the left-facing cycle walk_left_0, _1, _2, _0 cover all
        // three frames.
        val seen = (0 until 4).map { advance(200); spriteColor() }
        val res = activity.resources
        // Each frame is identified by the center pixel of its decoded drawable, which the check
        // relies on being different for the three frames.
        val leftFrames = listOf(R.drawable.walk_left_0, R.drawable.walk_left_1, R.drawable.walk_left_2)
            .map { BitmapFactory.decodeResource(res, it).let { b -> b.getPixel(b.width / 2, b.height / 2) } }
        assertEquals(leftFrames.toSet(), seen.toSet())
        assertNotEquals(seen[0], seen[1])
    }

    /**
     * Draws the whole decor view into an ARGB bitmap and reads the pixel at the center of the
     * sprite's bounds after converting them to px.
     */
    private fun spriteColor(): Int {
        compose.waitForIdle()
        val bounds = compose.onNodeWithContentDescription("Chacho").getUnclippedBoundsInRoot()
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val x = with(compose.density) { ((bounds.left + bounds.right) / 2).toPx() }
        val y = with(compose.density) { ((bounds.top + bounds.bottom) / 2).toPx() }
        return bmp.getPixel(x.toInt(), y.toInt())
    }

    @Test
    fun level4PreviewShowsScoreAndReturnsToMenuOnce() {
        var backToMenu = 0
        compose.mainClock.autoAdvance = false
        setContent { Level4PreviewScreen(score = 1234, onBackToMenu = { backToMenu++ }) }
        // The score is shown with a thousands separator.
        compose.onNodeWithText("Puntuación Total: 1,234").assertExists()
        compose.onNodeWithText("Volviendo al menú en 10...").assertExists()
        // The countdown starts at 10 and shows 7 after just over three seconds.
        advance(3_050)
        compose.onNodeWithText("Volviendo al menú en 7...").assertExists()
        assertEquals(0, backToMenu)
        advance(7_000)
        assertEquals(1, backToMenu)
        // Five more seconds after the callback must not fire it a second time.
        advance(5_000)
        assertEquals(1, backToMenu)
    }

    @Test
    fun gameOverDialogsShowWhatTheyAreGivenAndReportTheirButtons() {
        val calls = mutableListOf<String>()
        setContent {
            GameOverDialog(score = 420, onRestart = { calls += "restart" }, onBackToMenu = { calls += "menu" })
            // The alias keeps this components dialog apart from the same-named dialog in this
            // package that ResistanceLevelTest uses. Both dialogs are composed together, and the
            // clicks below must report in order.
            StageGameOverDialog(
                reason = "La balsa se hundió",
                distance = 123.9f,
                onRestart = { calls += "stage restart" },
                onBackToMenu = { calls += "stage menu" }
            )
        }
        compose.onNodeWithText("Puntuación final: 420").assertExists()
        compose.onNodeWithText("La balsa se hundió").assertExists()
        // A distance of 123.9 is shown as 123, so the fraction is cut off, not rounded.
        compose.onNodeWithText("Distancia recorrida en esta etapa: 123 metros").assertExists()
        compose.onNodeWithText("Continuar la lucha").performClick()
        compose.onNodeWithText("Rendirse").performClick()
        compose.onNodeWithText("🔄 Reintentar Etapa").performClick()
        compose.onNodeWithText("🏠 Menú Principal").performClick()
        assertEquals(listOf("restart", "menu", "stage restart", "stage menu"), calls)
    }
}
