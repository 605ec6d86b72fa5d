package com.sylero.elbasero

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.components.OceanGameOverDialog
import com.sylero.elbasero.model.OceanState
import com.sylero.elbasero.screens.OceanScreen
import com.sylero.elbasero.viewmodel.OceanViewModel
import java.time.Duration
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Random obstacles spawn at x 900 and need more than 140 ticks to reach the raft, so every check
 * made earlier than that sees only the fixed starting obstacles.
 */
@RunWith(RobolectricTestRunner::class)
class OceanLevelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The view model's loop ticks every 100 ms on the main looper.
    private fun sail(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Sails about a second and returns the ticks run (gameTime counts 100 a tick) after checking
    // that each one moved the raft speed × 0.1. With a screen shown the looper's frames stretch
    // the clock a little, so a second may hold 9 ticks.
    private fun sailASecond(vm: OceanViewModel): Int {
        val before = vm.oceanState.value
        sail(1_000)
        val ticks = ((vm.oceanState.value.gameTime - before.gameTime) / 100).toInt()
        assertEquals(before.distance + ticks * before.currentSpeed * 0.1f, vm.oceanState.value.distance, 0.01f)
        return ticks
    }

    // The "ocean" and "ocean_gameover" branches of ElBalseroApp, which a test cannot reach through
    // levels 1 and 2; the menu exits reset the view model as resetAllViewModels does.
    private fun showOcean(vm: OceanViewModel): () -> String {
        var screen by mutableStateOf("ocean")
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            when (screen) {
                "ocean" -> OceanScreen(
                    viewModel = vm,
                    onLevelComplete = { screen = "resistance" },
                    onGameOver = { _, _ -> screen = "ocean_gameover" },
                    onExit = { screen = "menu"; vm.resetOceanLevel() }
                )
                "ocean_gameover" -> OceanGameOverDialog(
                    reason = vm.gameOverReasonText,
                    distanceSailed = vm.oceanState.value.distance,
                    onRestart = { vm.resetOceanLevel(); screen = "ocean" },
                    onBackToMenu = { screen = "menu"; vm.resetOceanLevel() }
                )
            }
        }
        compose.waitForIdle()
        return { screen }
    }

    // Keeps the raft on the top lane (50) or a low lane (300 or 310) that no starting obstacle
    // crosses, moving when something that can still reach it nears. Boxes as in checkCollisions.
    private fun steer(vm: OceanViewModel) {
        val s = vm.oceanState.value
        val boxes = s.waves.map { floatArrayOf(it.x, it.y, 40f, 30f) } +
                s.sharks.filter { it.isAttacking }.map { floatArrayOf(it.x, it.y, 30f, 15f) } +
                s.debris.map { floatArrayOf(it.x, it.y, 20f, 20f) } +
                s.storms.filter { it.isActive }.map { floatArrayOf(it.x, it.y, 100f, 60f) }
        fun threatened(y: Float) = boxes.any { (x, by, w, h) ->
            x - w < s.balsaX + 130f && x + w > s.balsaX - 50f && abs(by - y) < h + 30f
        }
        val low = s.balsaY > 200f
        if (threatened(s.balsaY) && !threatened(if (low) 50f else 310f)) {
            repeat(13) { if (low) vm.moveUp() else vm.moveDown() }
        }
    }

    @Test
    fun theLevelStartsOnArrivalAndHalfWayLeadsToLevel4() {
        val vm = OceanViewModel()      // ElBalseroApp creates it at app start
        sail(10_000)                   // and its first run sinks long before the player arrives
        assertFalse(vm.oceanState.value.isGameActive)

        val screen = showOcean(vm)
        assertEquals("ocean", screen())
        assertTrue(vm.oceanState.value.isGameActive)
        assertTrue(vm.oceanState.value.distance < 1f)

        repeat(5) { compose.onNodeWithText("⬇️ Bajar").performClick() }
        repeat(2) { compose.onNodeWithText("🚀 Acelerar").performClick() }
        assertEquals(300f, vm.oceanState.value.balsaY)
        assertEquals(7f, vm.oceanState.value.currentSpeed)
        assertTrue(sailASecond(vm) > 0)
        compose.onNodeWithText("📍 ${vm.oceanState.value.distance.toInt()} m / 1000 m", substring = true).assertExists()

        var ticks = 0
        while (!vm.showTransitionDialog.value && ticks++ < 1_000) {
            steer(vm)
            sail(100)
        }
        assertTrue(vm.oceanState.value.distance >= 500f)
        compose.onNodeWithText("EL AMANECER LLEGA", substring = true).assertExists()
        compose.onNodeWithText("💪 ¡A RESISTIR!").performClick()
        sail(600)
        compose.waitForIdle()
        assertEquals("resistance", screen())
    }

    @Test
    fun losingShowsReasonAndDistanceThenRestartSailsAgainAndMenuLeavesTheSeaStill() {
        val vm = OceanViewModel()
        val screen = showOcean(vm)     // arriving while the first run still sails
        assertTrue(sailASecond(vm) in 1..10)   // its loop gave way to the new run's
        sail(3_000)                    // left in its lane, the raft is broken up by the plank and a wave
        compose.waitForIdle()
        assertEquals("ocean_gameover", screen())
        assertTrue(vm.gameOverReason.isNotEmpty())
        compose.onNodeWithText(vm.gameOverReason).assertExists()
        compose.onNodeWithText("🚣 Distancia navegada: ${vm.oceanState.value.distance.toInt()} m").assertExists()

        compose.onNodeWithText("🔄 INTENTAR DE NUEVO").performClick()
        compose.waitForIdle()
        assertEquals("ocean", screen())
        assertEquals("", vm.gameOverReason)
        assertTrue(vm.oceanState.value.isGameActive)
        assertTrue(vm.oceanState.value.distance < 1f)
        assertTrue(sailASecond(vm) in 1..10)   // one loop only

        sail(4_000)
        compose.waitForIdle()
        compose.onNodeWithText("🏠 MENÚ").performClick()
        compose.waitForIdle()
        assertEquals("menu", screen())
        sail(5_000)                    // no run goes on behind the menu
        assertEquals(0f, vm.oceanState.value.distance)
    }

    @Test
    fun collisionsCostHealthByObstacleWhileTheRaftStaysInTheirWay() {
        val vm = OceanViewModel()      // its first tick already ran: the plank lies under the raft
        assertEquals(97, vm.oceanState.value.balsaHealth)
        sail(400)                      // ticks 2-5: the plank alone, 3 a tick
        assertEquals(85, vm.oceanState.value.balsaHealth)
        sail(100)                      // tick 6: a NORMAL wave joins in, 2 more
        assertEquals(80, vm.oceanState.value.balsaHealth)

        repeat(20) { vm.moveDown() }
        assertEquals(350f, vm.oceanState.value.balsaY)
        repeat(20) { vm.moveUp() }
        assertEquals(50f, vm.oceanState.value.balsaY)
        sail(9_400)                    // tick 100: nothing crosses the top lane yet
        assertEquals(80, vm.oceanState.value.balsaHealth)
        assertEquals(100, vm.oceanState.value.resources.energia)
        sail(1_000)                    // ticks 101-110: the storm (intensity 0.6) takes 3 and 1 a tick
        assertEquals(50, vm.oceanState.value.balsaHealth)
        assertEquals(90, vm.oceanState.value.resources.energia)
    }

    @Test
    fun speedSetsTheDistanceAndCostsEnergyUntilTooLittleIsLeft() {
        val vm = OceanViewModel()
        repeat(20) { vm.moveDown() }   // 350: clear of every starting obstacle
        repeat(3) { vm.increaseSpeed() }
        assertEquals(8f, vm.oceanState.value.currentSpeed)
        assertEquals(94, vm.oceanState.value.resources.energia)
        var before = vm.oceanState.value
        sail(1_000)                    // speed 8 tires: 1 energy a tick
        assertEquals(before.distance + 8f, vm.oceanState.value.distance, 0.01f)
        assertEquals(84, vm.oceanState.value.resources.energia)

        repeat(5) { vm.decreaseSpeed() }
        before = vm.oceanState.value
        sail(1_000)                    // speed 3 rests: 1 energy a tick
        assertEquals(before.distance + 3f, vm.oceanState.value.distance, 0.01f)
        assertEquals(94, vm.oceanState.value.resources.energia)

        repeat(45) { vm.increaseSpeed() }   // 2 energy each, even at the cap of 8
        assertEquals(8f, vm.oceanState.value.currentSpeed)
        assertEquals(4, vm.oceanState.value.resources.energia)
        vm.decreaseSpeed()
        vm.increaseSpeed()             // 4 is too little: nothing changes
        assertEquals(7f, vm.oceanState.value.currentSpeed)
        assertEquals(4, vm.oceanState.value.resources.energia)
    }

    @Test
    fun eatingAndDrinkingGiveEnergyUntilNothingIsLeft() {
        val vm = OceanViewModel()
        repeat(48) { vm.increaseSpeed() }
        assertEquals(4, vm.oceanState.value.resources.energia)
        vm.consumeFood()
        assertEquals(44, vm.oceanState.value.resources.energia)
        vm.consumeWater()
        assertEquals(79, vm.oceanState.value.resources.energia)
        vm.consumeWater()
        vm.consumeWater()
        vm.consumeFood()
        vm.consumeFood()
        with(vm.oceanState.value.resources) {
            assertEquals(100, energia)
            assertEquals(0, agua)
            assertEquals(0, comida)
        }
        vm.increaseSpeed()
        vm.consumeFood()
        vm.consumeWater()
        assertEquals(98, vm.oceanState.value.resources.energia)
    }

    @Test
    fun newObstaclesKeepComingAboutOneInAHundredTicks() {
        val vm = OceanViewModel()
        repeat(4) { vm.decreaseSpeed() }   // at speed 1, 2000 ticks stay in the first quarter
        @Suppress("UNCHECKED_CAST")
        val state = OceanViewModel::class.java.getDeclaredField("_oceanState").apply { isAccessible = true }.get(vm) as MutableStateFlow<OceanState>
        var spawned = 0
        repeat(2_000) {
            state.value = state.value.copy(balsaHealth = 100)   // hits are not what is counted here
            sail(100)
            val s = state.value
            spawned += (s.waves.map { it.x } + s.sharks.map { it.x } + s.debris.map { it.x } + s.storms.map { it.x }).count { it == 900f }
        }
        assertTrue("$spawned", spawned >= 5)
    }

    @Test
    fun runningOutOfEnergyEndsTheRunWithTheReasonOfWhatIsMissing() {
        val vm = OceanViewModel()
        val sounds = SoundManager.getInstance().apply { initialize(RuntimeEnvironment.getApplication()) }
        vm.soundManager = sounds
        repeat(20) { vm.moveDown() }
        repeat(3) { vm.consumeFood(); vm.consumeWater() }
        repeat(48) { vm.increaseSpeed() }
        sail(400)                      // speed 8 spends the last 4
        assertEquals(0, vm.oceanState.value.resources.energia)
        assertTrue(vm.oceanState.value.isGameActive)
        sail(1_000)                    // the next tick sees it, and the run ends 800 ms later
        assertFalse(vm.oceanState.value.isGameActive)
        assertEquals("Sin agua ni comida, El Chacho perdió toda su energía...", vm.gameOverReason)
        sail(2_000)                    // its sounds play once
        assertEquals(1, shadowOf(soundPoolOf(sounds)).getResourcePlaybacks(R.raw.gameover_sound).size)
        assertTrue(vm.getFinalStats().contains("Energía final: 0%"))
    }
}
