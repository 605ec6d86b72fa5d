/*
 * Checks the victory sequence under Robolectric, either through VictoryScreen hosted in a bare
 * activity or through a VictoryViewModel used on its own. The tests step the main looper in 100 ms
 * slices until a wanted state appears, then check the visible text, the messages taps leave, the
 * skip button, how often the completion callback fires and the score-to-rating table. The helpers
 * share the compose rule and the `completions` counter, which the screen's onComplete increments.
 * startScreen must run before any UI check, because the rule starts with no content.
 */
package com.sylero.elbasero

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.sylero.elbasero.model.VictoryPhase
import com.sylero.elbasero.screens.VictoryScreen
import com.sylero.elbasero.viewmodel.VictoryViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VictoryScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit creates a new instance for each test method, so this counter starts at 0 in every
     * test.
     */
    private var completions = 0

    // Steps the main looper, where the view model's timed phases run, until `condition` holds
    // (at most 150 s of the sequence), then lets Compose catch up. Compose's frames also move
    // that clock, so the test waits for states rather than for fixed times.
    private fun until(condition: () -> Boolean) {
        // 1,500 slices of 100 ms give the 150 s cap; the condition is checked before each slice,
        // so a state already reached returns without moving the clock.
        repeat(1_500) {
            if (condition()) {
                compose.waitForIdle()
                return
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Reached only when all 1,500 checks failed; a state first reached by the very last slice
        // is never checked.
        fail("the sequence never got there")
    }

    // The screen on its own, with the view model it creates itself (the activity's one).
    private fun startScreen(): VictoryViewModel {
        // setup() takes the activity through create, start and resume, so setContent composes into
        // a live activity.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { VictoryScreen(onComplete = { completions++ }) }
        compose.waitForIdle()
        return ViewModelProvider(activity)[VictoryViewModel::class.java]
    }

    // The scene is the first clickable node; a tap on it lands on its centre.
    private fun tapScene() {
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
    }

    /**
     * substring matching with onFirst lets a text that sits inside a longer string, or appears in
     * several nodes, still pass.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).onFirst().assertExists()

    /**
     * The quotation marks belong to the expected text, and the phase-tap test compares whole
     * message texts.
     */
    private val water = "\"¡Qué fresca está el agua! ¡Es real!\""
    private val sand = "\"Arena... arena real de Florida...\""
    private val sky = "\"¡Qué amanecer tan hermoso! El primer amanecer libre.\""

    @Test
    fun landingRunsThroughEveryPhaseToCreditsAndCompletesOnce() {
        val vm = startScreen()
        val state = { vm.victoryState.value }
        shows("Acercándose a la costa")
        shows("¡Tierra! ¡TIERRA! ¡Lo logré!")

        // Compares with exactly 1f, so the approach must end on that value and not merely go past
        // it.
        until { state().approachProgress == 1f }
        shows("LLEGANDO A FLORIDA: 100%")
        shows("Playa: 0 m")
        assertEquals(250f, state().balsaX)
        // Gulls need a beach visibility above 0.3 and waves above 0.5.
        assertEquals(0.8f, state().beachVisibility, 0.001f)

        // Once the approach lines are over, a tap in the approach adds no message.
        until { vm.currentMessage.value == null }
        assertEquals(VictoryPhase.APPROACHING, state().phase)
        tapScene()
        assertNull(vm.currentMessage.value)

        until { state().phase == VictoryPhase.SHALLOW_WATER }
        shows("Aguas poco profundas")
        tapScene()
        shows(water)

        until { state().phase == VictoryPhase.TOUCHING_SAND }
        shows("Tocando la arena")
        tapScene()
        shows(sand)

        // Waiting for the message to clear as well means the later null shows that the tap added
        // nothing, not that an old message lingered.
        until { state().phase == VictoryPhase.COLLAPSE_RELIEF && vm.currentMessage.value == null }
        shows("Colapso de alivio")
        assertEquals(true, state().hasCollapsedOnBeach)
        tapScene()
        assertNull(vm.currentMessage.value)

        until { state().phase == VictoryPhase.REFLECTION }
        shows("Reflexión final")
        tapScene()
        shows(sky)

        until { state().phase == VictoryPhase.CREDITS }
        shows("🎬 CRÉDITOS")
        shows("CALIFICACIÓN: ÉPICO")
        shows("El Chacho ha completado una de las travesías")
        compose.onNodeWithText("Reflexión final", substring = true).assertDoesNotExist()
        // In the credits a tap must leave the current message object equal to what it was.
        val narrative = vm.currentMessage.value
        tapScene()
        assertEquals(narrative, vm.currentMessage.value)
        assertEquals(0, completions)

        until { vm.isComplete.value }
        assertEquals(1, completions)
        // Another 30 s of looper time after completion must not fire onComplete a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        compose.waitForIdle()
        assertEquals(1, completions)
    }

    @Test
    fun skipButtonAppearsAfterTenSecondsAndJumpsToCreditsForGood() {
        val vm = startScreen()
        // At exactly 10,000 ms the button is still absent; it must appear only once currentTime is
        // strictly greater.
        until { vm.victoryState.value.currentTime == 10_000L }
        compose.onNodeWithText("⏩ SALTAR").assertDoesNotExist()
        until { vm.victoryState.value.currentTime > 10_000L }
        compose.onNodeWithText("⏩ SALTAR").performClick()
        compose.waitForIdle()
        shows("🎬 CRÉDITOS")
        compose.onNodeWithText("⏩ SALTAR").assertDoesNotExist()

        // The timed phases must not pull the scene back out of the credits, and the credits
        // still end the sequence.
        until { vm.victoryState.value.phase != VictoryPhase.CREDITS || vm.isComplete.value }
        // The wait above stops on either condition; this check fails if it stopped because the
        // phase left CREDITS.
        assertEquals(VictoryPhase.CREDITS, vm.victoryState.value.phase)
        assertEquals(1, completions)
    }

    @Test
    fun phaseTapsAnswerOnlyInTheirOwnPhase() {
        // No screen is involved, so only the view model's own timers, stepped by until, move it
        // through the phases.
        val vm = VictoryViewModel()
        vm.startVictorySequence()
        // Each phase in turn, and the one tap that answers there.
        val answers = listOf(
            VictoryPhase.APPROACHING to null, VictoryPhase.SHALLOW_WATER to water, VictoryPhase.TOUCHING_SAND to sand,
            VictoryPhase.COLLAPSE_RELIEF to null, VictoryPhase.REFLECTION to sky, VictoryPhase.CREDITS to null
        )
        for ((phase, answer) in answers) {
            until { vm.victoryState.value.phase == phase }
            for ((tap, text) in listOf<Pair<() -> Unit, String>>(vm::touchWater to water, vm::touchSand to sand, vm::lookAtSky to sky)) {
                val before = vm.currentMessage.value
                tap()
                // In SHALLOW_WATER, for example, touchWater must set the water line, while
                // touchSand and lookAtSky must leave that line as it is.
                val expected = if (text == answer) text else before?.text
                // The phase and tap text label the failure, so it shows which pair broke.
                assertEquals("$phase $text", expected, vm.currentMessage.value?.text)
            }
        }
    }

    @Test
    fun survivalRatingFollowsTheScoreThresholds() {
        // Each threshold is paired with the score one below it, so the bands start at 2000, 1500,
        // 1200, 900 and 600.
        val ratings = listOf(
            2000 to "LEGENDARIO", 1999 to "ÉPICO", 1500 to "ÉPICO", 1499 to "HEROICO", 1200 to "HEROICO",
            1199 to "VALIENTE", 900 to "VALIENTE", 899 to "RESISTENTE", 600 to "RESISTENTE", 599 to "SUPERVIVIENTE"
        )
        for ((score, rating) in ratings) {
            val vm = VictoryViewModel()
            // The rating is read right after the start, without stepping the looper, so
            // startVictorySequence must set it straight away.
            vm.startVictorySequence(score, 60_000L)
            assertEquals("score $score", rating, vm.gameStatistics.value.survivalRating)
        }
    }
}
