package com.sylero.elbasero

import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.isDialog
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.sylero.elbasero.components.getResistanceMessage
import com.sylero.elbasero.model.ResistanceState
import com.sylero.elbasero.screens.ResistanceScreen
import com.sylero.elbasero.viewmodel.ResistanceViewModel
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Config

@Suppress("UNCHECKED_CAST")
internal fun <T> ResistanceViewModel.flow(name: String): MutableStateFlow<T> =
    ResistanceViewModel::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as MutableStateFlow<T>

// Stands in for what only chance brings (a wave breaking the raft, a slow crossing).
internal fun ResistanceViewModel.setState(change: (ResistanceState) -> ResistanceState) =
    flow<ResistanceState>("_resistanceState").let { it.value = change(it.value) }

internal fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1100dp") // tall enough for the final victory screen without scrolling
class ResistanceLevelTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    // The screen's pulses redraw it every tick. Robolectric moves the looper's clock on by a frame
    // delay for each redraw, which a device's game loop never sees, so frames here take no time.
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .also { ShadowChoreographer.setFrameDelay(Duration.ZERO) }

    private val vm = ResistanceViewModel()
    private val screen = mutableStateOf("resistance")
    private val state get() = vm.resistanceState.value

    // ElBalseroApp's "resistance", "resistance_gameover" and "final_victory" branches with the
    // arguments it passes (the earlier levels are still skeletons here, so the app itself cannot
    // be driven to level 4; setting "resistance" stands for the ocean's onLevelComplete).
    private fun showApp() = activity.setContent {
        val reason by vm.gameOverReason.collectAsState()
        when (screen.value) {
            "resistance" -> ResistanceScreen(
                resistanceViewModel = vm,
                onLevelComplete = { screen.value = "final_victory" },
                onGameOver = { screen.value = "resistance_gameover" }
            )
            "resistance_gameover" -> ResistanceGameOverDialog(
                reason = reason,
                survivalTime = (vm.resistanceState.value.gameTime / 1000).toInt(),
                progressPercent = vm.resistanceState.value.let { it.distance / it.targetDistance * 100f },
                onRestart = { vm.resetResistanceLevel(); screen.value = "resistance" },
                onBackToMenu = { screen.value = "menu"; vm.resetResistanceLevel() }
            )
            "final_victory" -> FinalVictoryScreen(
                totalScore = (vm.resistanceState.value.gameTime / 100).toInt() + (vm.resistanceState.value.distance * 3).toInt() + 1000,
                onBackToMenu = { screen.value = "menu"; vm.resetResistanceLevel() }
            )
        }
    }

    // The view model runs on the main looper, 100 ms a tick; the screen's effects on the compose
    // clock. Before each tick the raft is steered clear of waves as a careful player would: at
    // most two waves are within reach at once, so a clear spot always exists.
    private fun play(ms: Long) {
        repeat((ms / 100).toInt()) {
            val s = state
            val near = s.waves.filter { abs(it.x - s.balsaX) < 90f }
            if (s.isGameActive && near.any { abs(it.y - s.balsaY) < 66f }) {
                val target = (50..350).map { it.toFloat() }.filter { y -> near.all { abs(it.y - y) >= 66f } }
                    .minBy { abs(it - s.balsaY) }
                while (state.balsaY > target + 3f) vm.moveBalsaUp()
                while (state.balsaY < target - 3f) vm.moveBalsaDown()
            }
            idle(100)
        }
        compose.mainClock.advanceTimeBy(100)
    }

    private fun press(text: String) {
        compose.onNodeWithText(text).performClick()
        play(100)
    }

    private fun startFromTheOcean() {
        screen.value = "resistance"
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText(opening).assertExists()
        assertTrue(state.isGameActive)
    }

    private val opening = "\"¡Pinga! ¡Ahí está Florida! Estoy seco, tengo que llegar...\""

    // The alpha of the nearest layer around a text that fades it.
    private fun alphaAround(text: String) = generateSequence(compose.onNodeWithText(text).fetchSemanticsNode().layoutInfo) { it.parentInfo }
        .flatMap { info -> info.getModifierInfo().map { it.modifier.toString() } }
        .mapNotNull { Regex("^GraphicsLayerElement\\(.*?alpha=([^,]+),").find(it)?.groupValues?.get(1)?.toFloat() }
        .first { it != 1f }

    private fun loseAndSeeTheDialog() {
        vm.setState { it.copy(balsaCondition = 0) }
        play(200)
        compose.onNodeWithText("🥵 DERROTADO").assertExists()
        compose.onNodeWithText("La balsa se desintegró en medio de la tormenta...").assertExists()
        compose.onNodeWithText("${state.gameTime / 1000}s").assertExists()
        val progress = state.distance / state.targetDistance * 100f
        assertTrue(progress in 1f..100f)
        compose.onNodeWithText("${String.format("%.1f", progress)}%").assertExists()
    }

    @Test
    fun levelStartsIsPlayedLostRestartedAndReachesTheCoast() {
        compose.mainClock.autoAdvance = false
        showApp()
        startFromTheOcean()

        // The story card pulses as the screen's time runs
        val alpha = alphaAround(opening)
        play(300)
        assertNotEquals(alpha, alphaAround(opening))

        // The HUD's buttons spend one resource each, raise the vital signs and show ❌ when none is left
        val start = state
        press("🥥1")
        assertEquals(start.thirst + 35f, state.thirst, 0.1f)
        assertEquals(start.morale + 20f, state.morale, 0.5f)
        press("💧2")
        press("💧1")
        assertEquals(100f, state.thirst, 0.01f)
        press("🍞3")
        assertEquals(100f, state.hunger, 0.01f)
        assertEquals(start.energy + 25f, state.energy, 0.1f)
        press("🍞2")
        press("🍞1")
        compose.onAllNodesWithText("❌").assertCountEquals(3)
        compose.onAllNodesWithText("❌")[0].performClick()
        play(100)
        assertEquals(listOf(0, 0, 0), listOf(state.food, state.water, state.improvised))

        // Controls and taps move the raft within 50..350; every fourth move costs 1 energy
        val energy = state.energy
        repeat(30) { compose.onNodeWithText("⬆️ ARRIBA").performClick() }
        play(100)
        assertEquals(50f, state.balsaY)
        press("⬇️ ABAJO")
        assertEquals(56f, state.balsaY)
        val hudBottom = compose.onNodeWithText(getResistanceMessage(state)).getBoundsInRoot().bottom
        val controlsTop = compose.onNodeWithText("⬇️ ABAJO").getBoundsInRoot().top
        compose.onRoot().performTouchInput { click(Offset(centerX, (controlsTop - 30.dp).toPx())) }
        play(100)
        assertEquals(62f, state.balsaY)
        compose.onRoot().performTouchInput { click(Offset(centerX, (hudBottom + 40.dp).toPx())) }
        play(100)
        assertEquals(56f, state.balsaY)
        assertEquals(energy - 8f, state.energy, 0.1f)

        // The first decision comes at about 8 s and its option acts as makeDecision says
        play(7_500 - state.gameTime)
        assertNull(vm.currentDecision.value)
        play(700)
        compose.onNodeWithText("🌧️ LLUVIA SALVADORA").assertExists()
        val water = state.water
        val beforeDecision = state.energy
        press("Usar camisa como recipiente")
        compose.onNode(isDialog()).assertDoesNotExist()
        assertEquals(water + 3, state.water)
        assertEquals(beforeDecision - 8f, state.energy, 0.1f)

        // The storm comes at 15 s
        play(14_800 - state.gameTime)
        assertFalse(state.isInStorm)
        play(400)
        assertTrue(state.isInStorm)
        compose.onNodeWithText("⛈️ ¡Aguanta la tormenta, Chacho!").assertExists()

        // A loss shows the game-over dialog; restarting begins the level anew on its own clock
        play(16_000 - state.gameTime)
        loseAndSeeTheDialog()
        compose.onNodeWithText("🔄 INTENTAR DE NUEVO").performClick()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText(opening).assertExists()
        play(7_400)
        assertNull(vm.currentDecision.value)
        assertEquals(0f, state.stormIntensity)
        play(700)
        compose.onNodeWithText("🌧️ LLUVIA SALVADORA").assertExists()
        val improvised = state.improvised
        press("Recoger solo con las manos")
        assertEquals(improvised + 2, state.improvised)

        // The dialog's menu button leaves the level with the view model reset
        loseAndSeeTheDialog()
        compose.onNodeWithText("🏠 MENÚ").performClick()
        compose.mainClock.advanceTimeBy(100)
        assertEquals("menu", screen.value)
        assertEquals(ResistanceState(), state)

        // Reaching the coast shows the final victory screen with the score; its button goes to the menu
        startFromTheOcean()
        while (!vm.isLevelComplete.value && state.gameTime < 120_000) play(1_000)
        play(100)
        compose.onNodeWithText("🏆 ¡EL CHACHO LO LOGRÓ! 🏆").assertExists()
        assertTrue(state.distance >= state.targetDistance)
        compose.onNodeWithText(String.format("%,d", (state.gameTime / 100).toInt() + (state.distance * 3).toInt() + 1000)).assertExists()
        compose.onNodeWithText("🔄 VOLVER AL MENÚ").performClick()
        compose.mainClock.advanceTimeBy(100)
        assertEquals("menu", screen.value)
    }

    @Test
    fun finalVictoryCountdownReturnsToTheMenu() {
        var backToMenu = false
        compose.mainClock.autoAdvance = false
        activity.setContent { FinalVictoryScreen(totalScore = 2434, onBackToMenu = { backToMenu = true }) }
        compose.mainClock.advanceTimeBy(59_500)
        compose.onNodeWithText("Auto-regreso en 1 segundos...").assertExists()
        assertFalse(backToMenu)
        compose.mainClock.advanceTimeBy(1_000)
        assertTrue(backToMenu)
    }
}
