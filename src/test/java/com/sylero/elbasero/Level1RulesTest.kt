package com.sylero.elbasero

import android.media.SoundPool
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.Direction
import com.sylero.elbasero.model.ResourceType
import com.sylero.elbasero.screens.GameScreen
import com.sylero.elbasero.utils.ScoreManager
import com.sylero.elbasero.viewmodel.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

// The pool the manager plays its effects on, whose shadow records every play.
internal fun soundPoolOf(soundManager: SoundManager): SoundPool =
    SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(soundManager) as SoundPool

/**
 * GameScreen with its real GameViewModel. Moves made straight on the view model advance no clock,
 * so the patrols stay where they start (red 500,120, blue 150,350, green 350,200). The view
 * model's package is instrumented so its System.currentTimeMillis (CDR alarm and cooldown) follows
 * Robolectric's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.sylero.elbasero.viewmodel"])
class Level1RulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val vm = GameViewModel()

    private fun showLevel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        SoundManager.getInstance().initialize(activity)
        compose.mainClock.autoAdvance = false
        activity.setContent { GameScreen(viewModel = vm, onExitGame = { }) }
        settle()
    }

    @Test
    fun resourcePointsAndStealthBonus() {
        assertEquals(listOf(50, 75, 100, 100), ResourceType.entries.map { ScoreManager.calculateResourceScore(it) })
        assertEquals(500, ScoreManager.calculateStealthBonus(0))
        assertEquals(300, ScoreManager.calculateStealthBonus(40))
        assertEquals(0, ScoreManager.calculateStealthBonus(100))
    }

    @Test
    fun collectingEveryTargetCompletesTheLevelWithBonusesAndNextLevelFollows() {
        showLevel()
        move(Direction.EAST, 26)
        compose.onNodeWithText("💰 100").assertExists()
        compose.onNodeWithText("🎯 Busca 2 cuerda más (33%)").assertExists()
        move(Direction.SOUTH, 38)
        move(Direction.EAST, 39)
        move(Direction.NORTH, 15)
        compose.onNodeWithText("💰 350").assertExists()
        compose.onNodeWithText("🎯 Busca 1 comida más (83%)").assertExists()
        move(Direction.EAST, 10)
        assertEquals(0, vm.gameState.value.detectionLevel)
        move(Direction.NORTH, 2)

        // 450 for the resources, 500 stealth bonus unseen, 100 for finishing within two minutes
        compose.onNodeWithText("¡NIVEL COMPLETADO!").assertExists()
        compose.onNodeWithText("Puntuación: 1050").assertExists()
        assertFalse(vm.gameState.value.isGameActive)
        compose.onNodeWithText("SIGUIENTE NIVEL").performClick()
        settle()
        compose.onNodeWithText("¡NIVEL COMPLETADO!").assertDoesNotExist()
        assertEquals(2, vm.gameState.value.currentLevel)
    }

    @Test
    fun cdrAlarmHackedForThreeSecondsCoolsDownAndWakesAgain() {
        showLevel()
        // The controls move Chacho and he stops at the edges
        compose.onNodeWithText("⬅️").performClick()
        settle()
        assertEquals(74f, vm.player.value.x)
        repeat(5) { compose.onNodeWithText("⬅️").performClick() }
        repeat(6) { compose.onNodeWithText("⬆️").performClick() }
        assertEquals(50f to 50f, vm.player.value.x to vm.player.value.y)
        compose.onNodeWithText("⏹️").performClick()
        assertFalse(vm.player.value.isMoving)

        move(Direction.SOUTH, 70)
        move(Direction.EAST, 90)
        assertEquals(550f to 450f, vm.player.value.x to vm.player.value.y)
        compose.onNodeWithText("📞 ¡DELATOR ALERTA!").assertExists()
        val score = vm.gameState.value.score
        assertEquals(0, vm.gameState.value.detectionLevel)

        // Hacking is noisy (+15); away from the patrols detection then falls 2 a tick
        compose.onNodeWithText("APAGAR ALARMA").performClick()
        vm.hackCDR()   // a second tap while the hack runs starts no second one
        idle(500)
        compose.onNodeWithText("📞 HACKEANDO CDR...").assertExists()
        compose.onNodeWithText("APAGAR ALARMA").assertDoesNotExist()
        compose.onNodeWithText("👁️ Detección: 5% · SEGURO").assertExists()
        idle(2600)
        compose.onNodeWithText("📞 CDR DESACTIVADO (44s)").assertExists()
        compose.onNodeWithText("💰 ${score + 100}").assertExists()
        assertEquals(3, vm.policeList.value.size)

        // 45 s of cooldown from the hack's end, about 3 s after the click
        idle(44_700)
        assertTrue(vm.cdr.value!!.isOnCooldown)
        idle(500)
        compose.onNodeWithText("📞 ¡DELATOR ALERTA!").assertExists()
        assertFalse(vm.gameState.value.isGameOver)
    }

    @Test
    fun leavingDuringTheHackCancelsItAndTheCdrCallsThePolice() {
        showLevel()
        move(Direction.WEST, 5)
        move(Direction.SOUTH, 70)
        move(Direction.EAST, 90)
        compose.onNodeWithText("APAGAR ALARMA").performClick()
        settle()
        assertEquals(15, vm.gameState.value.detectionLevel)
        move(Direction.WEST, 20)
        assertEquals(0, vm.gameState.value.detectionLevel)

        // The next second's check finds him 140 away: hack cancelled, +10 detection, no points
        idle(1_000)
        val cdr = vm.cdr.value!!
        assertFalse(cdr.isBeingHacked || cdr.isOnCooldown)
        assertEquals(150, vm.gameState.value.score)
        assertTrue(vm.gameState.value.detectionLevel in 1..10)
        compose.onNodeWithText("APAGAR ALARMA").assertExists()

        // Still ringing more than two seconds after it went off, it calls two more patrols
        idle(1_100)
        compose.onNodeWithText("📞 ¡POLICÍA EN CAMINO!").assertExists()
        assertEquals(5, vm.policeList.value.size)
    }

    @Test
    fun dangerAlarmStopsOnceChachoIsSafeAndARestartRunsOneClock() {
        showLevel()
        val pool = soundPoolOf(SoundManager.getInstance())
        val alarms = { shadowOf(pool).getResourcePlaybacks(R.raw.sound_danger_alert).count { it.loop == -1 } }
        val detection = { vm.gameState.value.detectionLevel }

        // Walking up to the blue patrol, detection passes 50 and the alarm loops
        while (detection() < 50) vm.movePlayer(Direction.SOUTH)
        assertEquals(1, alarms())
        // Away from it detection falls 2 a move; at 10 the alarm stops, so the next rise sounds it again
        while (detection() > 10) vm.movePlayer(Direction.WEST)
        while (detection() < 50) vm.movePlayer(Direction.EAST)
        assertEquals(2, alarms())

        // Caught, the player starts again: one game loop, 100 ms of game time a tick
        while (!vm.gameState.value.isGameOver) vm.movePlayer(Direction.EAST)
        settle()
        compose.onNodeWithText("INTENTAR DE NUEVO").performClick()
        idle(1_000)
        assertTrue(vm.gameState.value.currentTime in 800L..1_200L)
    }

    private fun move(direction: Direction, times: Int) {
        repeat(times) { vm.movePlayer(direction) }
        settle()
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    private fun settle() = compose.mainClock.advanceTimeBy(200)
}
