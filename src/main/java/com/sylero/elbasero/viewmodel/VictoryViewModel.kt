/*
 * Plays a timed beach victory scene and publishes it to the UI through four read-only StateFlows:
 * scene state, the message on screen, end-of-game statistics and a completion flag.
 * startVictorySequence fills the statistics, then launches two coroutines: one steps through six
 * phases in a fixed order, and one adds and moves seagulls and waves every 500 ms until the
 * completion flag turns true. Each phase writes copies of VictoryState and shows messages, and
 * every message clears itself after its own duration. skipToEnd jumps to credits, resetVictory
 * cancels every coroutine and restores the defaults, and the touch and look handlers add messages
 * only during their matching phase.
 */
package com.sylero.elbasero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sylero.elbasero.model.BeachWave
import com.sylero.elbasero.model.ChachoEmotion
import com.sylero.elbasero.model.GameStatistics
import com.sylero.elbasero.model.Seagull
import com.sylero.elbasero.model.VictoryMessage
import com.sylero.elbasero.model.VictoryMessages
import com.sylero.elbasero.model.VictoryPhase
import com.sylero.elbasero.model.VictoryState

import kotlin.math.PI
import kotlin.random.Random
import kotlin.ranges.coerceAtMost

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VictoryViewModel : ViewModel() {

    private val _victoryState = MutableStateFlow(VictoryState())
    val victoryState: StateFlow<VictoryState> = _victoryState.asStateFlow()

    private val _currentMessage = MutableStateFlow<VictoryMessage?>(null)
    val currentMessage: StateFlow<VictoryMessage?> = _currentMessage.asStateFlow()

    private val _gameStatistics = MutableStateFlow(GameStatistics())
    val gameStatistics: StateFlow<GameStatistics> = _gameStatistics.asStateFlow()

    private val _isComplete = MutableStateFlow(false)
    val isComplete: StateFlow<Boolean> = _isComplete.asStateFlow()

    /**
     * Holds only the phase coroutine, so skipToEnd can stop it while the beach element loop and
     * the message timers keep running.
     */
    private var sequenceJob: Job? = null

    // ===== INICIALIZACIÓN =====

    fun startVictorySequence(totalScore: Int = 1500, totalTime: Long = 1200000) {
        // bonusPoints is fixed at 1500 whatever the inputs; the rating comes from the score, so
        // the default 1500 gives "ÉPICO".
        _gameStatistics.value = GameStatistics(
            totalPlayTime = totalTime,
            totalScore = totalScore,
            bonusPoints = 1500f,
            survivalRating = calculateSurvivalRating(totalScore)
        )

        // isGameActive is set before the coroutines start, so observers see a running state from the
        // first phase on.
        _victoryState.value = _victoryState.value.copy(isGameActive = true)

        // Starts the timed phase coroutine; it returns at once.
        startPhaseSequence()
        generateBeachElements()
    }

    fun skipToEnd() {
        // The timed phases stop here, so they cannot pull the scene back out of the credits, and
        // the credits phase runs on to the end of the sequence.
        sequenceJob?.cancel()
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.CREDITS,
            showingCredits = true
        )
        viewModelScope.launch { startCreditsPhase() }
    }

    // ===== SECUENCIA PRINCIPAL =====

    private fun startPhaseSequence() {
        // Each phase suspends through its own loops and waits before the fixed delay after it, so
        // phase lengths add up: approaching runs 51 ticks of 100 ms (5.1 s) plus 10 s before
        // shallow water starts.
        sequenceJob = viewModelScope.launch {
            startApproachingPhase()
            delay(10000) // Fase de acercamiento

            startShallowWaterPhase()
            delay(8000) // Fase agua poco profunda

            startTouchingSandPhase()
            delay(10000) // Fase pisando arena

            startCollapsePhase()
            delay(8000) // Fase colapso y alivio

            startReflectionPhase()
            delay(12000) // Fase reflexión y amanecer

            startCreditsPhase()
        }
    }

    // ===== FASE 1: ACERCAMIENTO =====

    private suspend fun startApproachingPhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.APPROACHING,
            emotion = ChachoEmotion.HOPEFUL
        )

        // Later approach messages come from inside the loop: i = 30 is the 16th tick (about 1.6 s
        // in) and i = 60 the 31st (about 3.1 s).
        showMessage(VictoryMessages.APPROACH_MESSAGES[0])

        // Aceleración dramática hacia el agua
        for (i in 0..100 step 2) {
            delay(100)

            // i goes 0, 2, …, 100, so progress steps by 0.02 up to exactly 1.0. At i = 50:
            // progress 0.5, balsaX 150, distanceToBeach 250, beachVisibility 0.4.
            val progress = i / 100f
            // progress * 0.8 reaches 0.8 only at progress 1, so the cap just bounds it. The beach
            // loop needs visibility above 0.3 for seagulls (progress above 0.375) and above 0.5
            // for waves (above 0.625).
            val acceleratedProgress = progress * 0.8f

            _victoryState.value = _victoryState.value.copy(
                approachProgress = progress,
                balsaX = 50f + (progress * 200f),
                distanceToBeach = 500f * (1f - progress),
                beachVisibility = acceleratedProgress.coerceAtMost(0.8f),
                canHearWaves = progress > 0.6f,
                canSeeDetails = progress > 0.7f
            )

            // Both checks can match because i only takes even values, and 30 and 60 are even.
            if (i == 30) showMessage(VictoryMessages.APPROACH_MESSAGES[1])
            if (i == 60) showMessage(VictoryMessages.APPROACH_MESSAGES[2])
        }
    }

    // ===== FASE 2: AGUA POCO PROFUNDA =====

    private suspend fun startShallowWaterPhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.SHALLOW_WATER,
            emotion = ChachoEmotion.ECSTATIC,
            hasReachedShallowWater = true
        )

        showMessage(VictoryMessages.SHALLOW_WATER_MESSAGES[0])

        // Avanzar lentamente en el agua
        for (i in 0..40 step 2) {
            delay(200)

            val offset = i.toFloat()

            // Over 21 ticks of 200 ms, balsaX goes from 250 to 330, where the sand phase begins,
            // and balsaY from 350 to 370.
            _victoryState.value = _victoryState.value.copy(
                balsaX = 250f + (offset * 2f),
                balsaY = 350f + (offset * 0.5f)
            )
        }

        // Waits after the walk so the second shallow-water message comes about 7.2 s into the
        // phase.
        delay(3000)
        showMessage(VictoryMessages.SHALLOW_WATER_MESSAGES[1])
    }

    // ===== FASE 3: PISANDO ARENA =====

    private suspend fun startTouchingSandPhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.TOUCHING_SAND,
            emotion = ChachoEmotion.ECSTATIC,
            hasSteppedOnSand = true
        )

        showMessage(VictoryMessages.TOUCHING_SAND_MESSAGES[0])

        // Caminar por la arena
        for (i in 0..60 step 3) {
            delay(150)

            val offset = i.toFloat()

            // i takes 0, 3, …, 60 (21 ticks of 150 ms), moving balsaX from 330 to 450 and balsaY
            // from 380 to 398; Y starts 10 above where the water phase ended.
            _victoryState.value = _victoryState.value.copy(
                balsaX = 330f + (offset * 2f),
                balsaY = 380f + (offset * 0.3f)
            )
        }

        delay(2000)
        showMessage(VictoryMessages.TOUCHING_SAND_MESSAGES[1])

        delay(3000)
        showMessage(VictoryMessages.TOUCHING_SAND_MESSAGES[2])
    }

    // ===== FASE 4: COLAPSO Y ALIVIO =====

    private suspend fun startCollapsePhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.COLLAPSE_RELIEF,
            emotion = ChachoEmotion.OVERWHELMED,
            hasCollapsedOnBeach = true
        )

        showMessage(VictoryMessages.COLLAPSE_MESSAGES[0])

        delay(4000)
        showMessage(VictoryMessages.COLLAPSE_MESSAGES[1])

        delay(3000)
        showMessage(VictoryMessages.COLLAPSE_MESSAGES[2])
    }

    // ===== FASE 5: REFLEXIÓN Y AMANECER =====

    private suspend fun startReflectionPhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.REFLECTION,
            emotion = ChachoEmotion.REFLECTIVE
        )

        // Progreso del amanecer
        for (i in 0..100 step 2) {
            delay(120)

            // sunriseProgress climbs in 0.02 steps to exactly 1.0 over about 6.1 s, and the three
            // reflection messages only follow once it is full.
            _victoryState.value = _victoryState.value.copy(
                sunriseProgress = i / 100f
            )
        }

        showMessage(VictoryMessages.REFLECTION_MESSAGES[0])
        delay(5000)
        showMessage(VictoryMessages.REFLECTION_MESSAGES[1])
        delay(5000)
        showMessage(VictoryMessages.REFLECTION_MESSAGES[2])
    }

    // ===== FASE 6: CRÉDITOS =====

    private suspend fun startCreditsPhase() {
        _victoryState.value = _victoryState.value.copy(
            phase = VictoryPhase.CREDITS,
            showingCredits = true
        )

        // Mostrar mensajes narrativos finales
        VictoryMessages.NARRATIVE_MESSAGES.forEach { message ->
            showMessage(message)
            // Waiting one second past the message's duration lets its own timer in showMessage
            // clear it first, so each narrative line leaves a gap before the next.
            delay(message.duration + 1000L)
        }

        delay(3000)
        // Setting this also ends the while loop in generateBeachElements at its next check.
        _isComplete.value = true
    }

    // ===== GENERACIÓN DE ELEMENTOS VISUALES =====

    private fun generateBeachElements() {
        viewModelScope.launch {
            while (!_isComplete.value) {
                // The loop body has no suspension point before delay, and viewModelScope runs on
                // the main dispatcher, so the phase coroutine cannot change state between this
                // snapshot and the final write.
                val currentState = _victoryState.value

                // Generar gaviotas ocasionalmente
                if (Random.nextFloat() < 0.1f && currentState.beachVisibility > 0.3f) {
                    val newSeagull = Seagull(
                        x = Random.nextFloat() * 400f + 200f,
                        y = Random.nextFloat() * 100f + 50f,
                        targetX = Random.nextFloat() * 600f,
                        targetY = Random.nextFloat() * 150f + 50f
                    )

                    // This write is kept only until the final copy below, which sets seagulls from
                    // updatedSeagulls; that list is built from the state just written, so the new
                    // gull is in it.
                    _victoryState.value = currentState.copy(
                        seagulls = currentState.seagulls + newSeagull
                    )
                }

                // Actualizar gaviotas y descartar las que salen de la pantalla
                val updatedSeagulls = _victoryState.value.seagulls.mapNotNull { seagull ->
                    val dx = if (seagull.targetX > seagull.x) seagull.speed else -seagull.speed
                    val dy = if (seagull.targetY > seagull.y) seagull.speed else -seagull.speed

                    val newX = seagull.x + dx
                    val newY = seagull.y + dy

                    if (newX > -50f && newX < 700f && newY > -50f && newY < 500f) {
                        // A gull is kept only while its new position stays inside -50..700 by
                        // -50..500. wingPhase grows 0.3 per tick and wraps at 2π.
                        Seagull(
                            x = newX,
                            y = newY,
                            targetX = seagull.targetX,
                            targetY = seagull.targetY,
                            speed = seagull.speed,
                            wingPhase = (seagull.wingPhase + 0.3f) % (2 * PI.toFloat())
                        )
                    } else null
                }

                // Olas en la playa
                if (Random.nextFloat() < 0.3f && currentState.beachVisibility > 0.5f) {
                    val newWave = BeachWave(
                        x = 300f + Random.nextFloat() * 200f,
                        y = 380f + Random.nextFloat() * 30f,
                        width = 60f + Random.nextFloat() * 80f
                    )

                    // Only the five newest waves are kept, which bounds the list however long the
                    // scene runs.
                    val updatedWaves = (currentState.beachWaves + newWave).takeLast(5)
                    // This write carries the snapshot's seagulls, which lack a gull added this
                    // tick; the final write below replaces them.
                    _victoryState.value = currentState.copy(beachWaves = updatedWaves)
                }

                // currentTime grows by 500 to match the 500 ms delay at the end of each tick.
                _victoryState.value = _victoryState.value.copy(
                    seagulls = updatedSeagulls,
                    currentTime = currentState.currentTime + 500
                )

                delay(500)
            }
        }
    }

    // ===== MENSAJES Y UTILIDADES =====

    private fun showMessage(message: VictoryMessage) {
        // Setting a new message replaces any on screen at once; an older message's timer will not
        // clear this one.
        _currentMessage.value = message
        viewModelScope.launch {
            delay(message.duration.toLong())
            // The check stops an earlier message's timer from erasing a newer message that
            // replaced it.
            if (_currentMessage.value == message) {
                _currentMessage.value = null
            }
        }
    }

    /**
     * Thresholds are tested from high to low and the first match wins, so 1199 gives "VALIENTE"
     * and anything below 600, negatives included, gives "SUPERVIVIENTE".
     */
    private fun calculateSurvivalRating(score: Int): String {
        return when {
            score >= 2000 -> "LEGENDARIO"
            score >= 1500 -> "ÉPICO"
            score >= 1200 -> "HEROICO"
            score >= 900 -> "VALIENTE"
            score >= 600 -> "RESISTENTE"
            else -> "SUPERVIVIENTE"
        }
    }

    fun resetVictory() {
        // The running phases, beach elements and message timers end here, so none writes over the
        // reset state.
        viewModelScope.coroutineContext.cancelChildren()
        // All four flows go back to their initial values, so startVictorySequence can start the
        // scene again from the beginning.
        _victoryState.value = VictoryState()
        _currentMessage.value = null
        _gameStatistics.value = GameStatistics()
        _isComplete.value = false
    }

    // ===== EVENTOS ESPECIALES =====

    fun touchWater() {
        // Outside shallow water this does nothing. The message replaces any phase message on
        // screen for 3 s, unless the timed sequence shows another first.
        if (_victoryState.value.phase == VictoryPhase.SHALLOW_WATER) {
            showMessage(
                VictoryMessage(
                    "\"¡Qué fresca está el agua! ¡Es real!\"",
                    3000,
                    ChachoEmotion.ECSTATIC
                )
            )
        }
    }

    fun touchSand() {
        // Does nothing outside the sand phase.
        if (_victoryState.value.phase == VictoryPhase.TOUCHING_SAND) {
            showMessage(
                VictoryMessage(
                    "\"Arena... arena real de Florida...\"",
                    3000,
                    ChachoEmotion.OVERWHELMED
                )
            )
        }
    }

    fun lookAtSky() {
        // Does nothing outside the reflection phase. This message stays up 4 s unless the next
        // reflection message replaces it.
        if (_victoryState.value.phase == VictoryPhase.REFLECTION) {
            showMessage(
                VictoryMessage(
                    "\"¡Qué amanecer tan hermoso! El primer amanecer libre.\"",
                    4000,
                    ChachoEmotion.GRATEFUL
                )
            )
        }
    }
}
