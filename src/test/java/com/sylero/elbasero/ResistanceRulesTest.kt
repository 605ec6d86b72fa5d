/*
 * Checks the survival rules of level 4 under Robolectric: what each decision option does to the
 * state, which game-over reason each drained vital sign gives, when the storm comes and goes, and
 * how ResistanceStateManager lowers thirst on a timer. Time moves only through idle(), which runs
 * the main looper. State is forced through the reflective flow and setState helpers defined beside
 * ResistanceLevelTest, so the view model's private flows must keep the names "_resistanceState"
 * and "_currentDecision".
 */
package com.sylero.elbasero

import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.ResistanceDecisions
import com.sylero.elbasero.model.ResistanceState
import com.sylero.elbasero.model.SurvivalDecision
import com.sylero.elbasero.viewmodel.ResistanceStateManager
import com.sylero.elbasero.viewmodel.ResistanceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResistanceRulesTest {

    /**
     * Gives a view model whose level loop is already ticking on the main looper, with the sound
     * manager set before the level starts.
     */
    private fun startedLevel() = ResistanceViewModel().apply {
        setSoundManager(SoundManager.getInstance())
        startResistanceLevel()
    }

    @Test
    fun eachDecisionOptionChangesTheStateAsMakeDecisionSays() {
        // Starts from the level's opening state: hunger 70, energy 75, morale 70, raft 75, food 3, water 2, improvised 1
        fun decide(decision: SurvivalDecision, option: Int): ResistanceState {
            // A fresh view model that is never started, so each option acts on the level's opening
            // state and not on one a loop has already changed.
            val vm = ResistanceViewModel()
            // The decision is planted by reflection, and makeDecision is expected to clear it
            // again.
            vm.flow<SurvivalDecision?>("_currentDecision").value = decision
            vm.makeDecision(option)
            assertNull(vm.currentDecision.value)
            return vm.resistanceState.value
        }
        val d = ResistanceDecisions
        // Each expectation is a delta from the opening values. For example, rain option 1 raises
        // water from 2 to 5 and lowers energy from 75 to 67, and coast option 1 costs 20 energy
        // (75 to 55).
        decide(d.RAIN_WATER, 1).let { assertEquals(5, it.water); assertEquals(67f, it.energy) }
        assertEquals(3, decide(d.RAIN_WATER, 2).improvised)
        decide(d.LAST_FOOD, 1).let { assertEquals(listOf(100f, 100f), listOf(it.energy, it.hunger)); assertEquals(0, it.food) }
        decide(d.LAST_FOOD, 2).let { assertEquals(85f, it.morale); assertEquals(3, it.food) }
        decide(d.BALSA_REPAIR, 1).let { assertEquals(100, it.balsaCondition); assertEquals(65f, it.energy) }
        assertEquals(65f, decide(d.BALSA_REPAIR, 2).morale)
        decide(d.COAST_SIGHTING, 1).let { assertEquals(120f, it.distance); assertEquals(55f, it.energy) }
        decide(d.COAST_SIGHTING, 2).let { assertEquals(40f, it.distance); assertEquals(95f, it.morale) }
    }

    @Test
    fun vitalSignsEndTheGameWithTheirReason() {
        // Three ticks of 300 ms give the running loop time to see the forced values and end the
        // game.
        fun reasonFor(change: (ResistanceState) -> ResistanceState): Pair<String, ResistanceViewModel> {
            val vm = startedLevel()
            vm.setState(change)
            idle(300)
            return vm.gameOverReason.value to vm
        }
        // Each case empties one sign while leaving others low, and the expected text records which
        // reason the view model picks for that mix.
        assertEquals("El Chacho se desplomó completamente exhausto...", reasonFor { it.copy(hunger = 0f, thirst = 5f, energy = 5f) }.first)
        assertEquals("La sed y el hambre vencieron al valiente Chacho...", reasonFor { it.copy(thirst = 0f, energy = 5f, hunger = 10f) }.first)
        assertEquals("El Chacho perdió toda esperanza y fuerzas para continuar...", reasonFor { it.copy(morale = 0f, energy = 10f) }.first)
        assertEquals("El Chacho se quedó sin fuerzas para seguir...", reasonFor { it.copy(energy = 0f, hunger = 5f) }.first)

        val (reason, lost) = reasonFor { it.copy(balsaCondition = 0) }
        assertEquals("La balsa se desintegró en medio de la tormenta...", reason)
        val stoppedAt = lost.resistanceState.value.gameTime
        // A further second must not add game time, which proves that the loop stops ticking once
        // the raft breaks.
        idle(1_000)
        assertFalse(lost.resistanceState.value.isGameActive)
        assertEquals(stoppedAt, lost.resistanceState.value.gameTime)

        // Just above every limit the game goes on while the vital signs keep falling
        val (none, alive) = reasonFor { it.copy(hunger = 1f, thirst = 6f, energy = 6f, morale = 50f) }
        // An empty reason means no game over. The next line shows that hunger, thirst and energy
        // all dropped during those 300 ms.
        assertEquals("", none)
        alive.resistanceState.value.let { assertTrue(it.isGameActive && it.thirst < 6f && it.energy < 6f && it.hunger < 1f) }
    }

    @Test
    fun stormComesHoldsAndGoes() {
        val vm = startedLevel()
        // Cumulative times: the storm starts between 14.9 s and 15.1 s, reaches full intensity by
        // 33.1 s, is still on at 65.9 s, and has ended with intensity 0 by 69.1 s.
        idle(14_900)
        assertFalse(vm.resistanceState.value.isInStorm)
        idle(200)
        assertTrue(vm.resistanceState.value.isInStorm)
        idle(18_000)
        assertEquals(1f, vm.resistanceState.value.stormIntensity)
        idle(32_800)
        assertTrue(vm.resistanceState.value.isInStorm)
        idle(3_200)
        vm.resistanceState.value.let { assertFalse(it.isInStorm); assertEquals(0f, it.stormIntensity) }
    }

    @Test
    fun stateManagerLowersThirstEveryFiveSecondsWhileTheGameIsActive() {
        val seen = mutableListOf<Float>()
        // The callback records thirst each time the manager reports its state.
        val manager = ResistanceStateManager(ResistanceState(isGameActive = true, thirst = 12f)) { seen += it.thirst }
        manager.startThirstDecrement()
        idle(4_900)
        assertEquals(emptyList<Float>(), seen)
        // At 15.1 s: 12 falls to 7 at 5 s, to 2 at 10 s, and to 0 (not -3) at 15 s, so the value
        // is clamped at zero. Nothing further is reported after that.
        idle(10_200)
        assertEquals(listOf(7f, 2f, 0f), seen)
        idle(10_000)
        assertEquals(3, seen.size)

        manager.drinkWater()
        manager.drinkWater(90)
        // drinkWater without an argument adds 20 (0 to 20), and drinkWater(90) caps thirst at 100.
        assertEquals(listOf(20f, 100f), seen.drop(3))

        // Started again, it stops once the caller hands on that the game is over
        manager.startThirstDecrement()
        idle(5_100)
        assertEquals(95f, seen.last())
        idle(2_400)
        // The countdown reads state on each round, so making the game inactive here stops it after
        // the single report at 5 s.
        manager.state = manager.state.copy(isGameActive = false)
        idle(10_000)
        assertEquals(6, seen.size)

        // Nothing runs for a game that is not active
        ResistanceStateManager { seen += it.thirst }.startThirstDecrement()
        idle(10_000)
        assertEquals(6, seen.size)
    }
}
