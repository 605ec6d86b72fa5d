/*
 * Runs a raft-survival level as a stream of immutable ResistanceState snapshots that the UI
 * observes through read-only StateFlows, with every change made by copying the current value and
 * writing it back. startResistanceLevel starts three coroutines at once: a 100 ms game loop that
 * advances distance, vitals, storm objects, collisions and end conditions; a timed storm that
 * raises and lowers intensity and spawns waves, rain and lightning; and a schedule of survival
 * decisions that makeDecision resolves. Player actions (moving, eating, drinking, choosing) change
 * the same state between ticks. The isGameRunning flag is shared by the ambient-sound loop and the
 * game loop, and only the ambient loop started from setSoundManager sets it to true, so
 * setSoundManager has to run before a level starts. Sounds and short-lived story messages are
 * fired from separate coroutines so the tick never waits on them.
 */
package com.sylero.elbasero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.Lightning
import com.sylero.elbasero.model.RainDrop
import com.sylero.elbasero.model.ResistanceDecisions
import com.sylero.elbasero.model.ResistanceState
import com.sylero.elbasero.model.StormWave
import com.sylero.elbasero.model.SurvivalDecision

import kotlin.math.sqrt
import kotlin.random.Random

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds all level state for one screen; every coroutine it starts lives in viewModelScope, so
 * clearing the ViewModel cancels them and resetResistanceLevel or forceStopAllSounds can cancel
 * them on demand.
 */
class ResistanceViewModel : ViewModel() {

    /**
     * Counts vertical moves in either direction since energy was last charged; it is shared by
     * moveBalsaUp and moveBalsaDown and reset to 0 after each charge and on level reset.
     */
    private var movementCounter = 0
    /**
     * Single source of truth for the level; writers always copy the latest value, so two updates
     * within one tick each see the other's fields.
     */
    private val _resistanceState = MutableStateFlow(ResistanceState())
    val resistanceState: StateFlow<ResistanceState> = _resistanceState.asStateFlow()

    /**
     * The decision currently offered to the player, or null when none is pending; a new trigger
     * replaces an unanswered one and makeDecision clears it.
     */
    private val _currentDecision = MutableStateFlow<SurvivalDecision?>(null)
    val currentDecision: StateFlow<SurvivalDecision?> = _currentDecision.asStateFlow()

    /**
     * Set once the distance reaches the target; it is one of the conditions that ends the game
     * loop and is only cleared by resetResistanceLevel.
     */
    private val _isLevelComplete = MutableStateFlow(false)
    val isLevelComplete: StateFlow<Boolean> = _isLevelComplete.asStateFlow()

    /**
     * Written by gameOver and read back by playGameOverSequence to pick which closing sounds to
     * play.
     */
    private val _gameOverReason = MutableStateFlow("")
    val gameOverReason: StateFlow<String> = _gameOverReason.asStateFlow()

    /**
     * Holds the line shown on screen; showStoryMessage clears it again after four seconds unless a
     * newer line has replaced it.
     */
    private val _storyMessage = MutableStateFlow("")
    val storyMessage: StateFlow<String> = _storyMessage.asStateFlow()

    // SoundManager para efectos de sonido
    internal var soundManager: SoundManager? = null

    // Variable para controlar cuándo parar la música
    private var isGameRunning = false

    // Función para configurar el SoundManager
    fun setSoundManager(soundManager: SoundManager) {
        // Storing the manager first matters because the ambient loop started next reads
        // soundManager on each pass.
        this.soundManager = soundManager
        // Besides ambient sounds, this is the only place isGameRunning becomes true, which the
        // game loop needs in order to keep running. Each call launches one more ambient loop.
        startResistanceAmbientSounds() // Iniciar sonidos según estado del juego
    }

    // ============= SONIDOS AMBIENTALES DE RESISTENCIA CONFIGURADOS =============

    private fun startResistanceAmbientSounds() {
        // The flag is set inside the coroutine, and the loop keeps going until gameOver,
        // checkLevelComplete, reset, forceStopAllSounds or onCleared sets it to false.
        viewModelScope.launch {
            isGameRunning = true

            // Each pass waits a random 3 to 8 seconds and then plays one context-dependent cue.
            while (isGameRunning) {
                // Sonidos cada 3-8 segundos según el estado de la supervivencia
                delay(Random.nextLong(3000, 8000))
                // The flag is checked again after the wait so that a level that ended during the
                // delay plays no more ambient sound.
                if (!isGameRunning) break // Salir inmediatamente si se parara la música

                // Reads the state at the moment of playing, so the cue matches conditions after
                // the delay rather than before it.
                playContextualResistanceAmbient()
            }
        }
    }

    /**
     * Picks one ambient cue from a snapshot of the state; the when takes the first matching
     * branch, so the branch order is the priority. For example, with floridaVisibility 0.9 during
     * a storm of intensity 0.8, only the visibility cue plays.
     */
    private fun playContextualResistanceAmbient() {
        val currentState = _resistanceState.value

        // Probabilidades basadas en el estado actual de supervivencia
        when {
            // ¡LA ISLA SE VE CERCA! - Momento de máxima esperanza
            currentState.floridaVisibility > 0.8f -> {
                // Follow-up sounds in every branch run in their own coroutines so that this method
                // returns at once and the ambient loop's timing is unaffected.
                soundManager?.playWinSound()
                viewModelScope.launch {
                    delay(1200)
                    soundManager?.playCollectSound() // Sonido de recompensa por ver la isla
                }
            }

            // CONDICIONES CRÍTICAS - Todo muy mal
            currentState.balsaCondition < 15 && currentState.energy < 20f -> {
                // Needs both very low raft condition and low energy; either one alone falls
                // through to the later branches.
                soundManager?.playGameOverSound()
                viewModelScope.launch {
                    delay(800)
                    soundManager?.playDetectionSound() // Advertencia de muerte inminente
                }
            }

            // EN PLENA TORMENTA - Máximo peligro con advertencias
            currentState.isInStorm && currentState.stormIntensity > 0.7f -> {
                // Only storms above 0.7 intensity reach here; milder storms fall through to the
                // hunger, morale or energy branches.
                soundManager?.playLightningSound()
                viewModelScope.launch {
                    delay(Random.nextLong(500, 1500))
                    soundManager?.playWaveCrashSound()
                    delay(800)
                    soundManager?.playStormSound()
                }
            }

            // HAMBRE Y SED EXTREMAS - Necesidades críticas
            currentState.hunger < 15f && currentState.food == 0 ||
                    currentState.thirst < 10f -> {
                // Reached when hunger is below 15 with no food left, or when thirst is below 10
                // whatever the food count, because && binds tighter than || in the condition
                // above.
                soundManager?.playDetectionSound()
                viewModelScope.launch {
                    delay(600)
                    soundManager?.playStepSound() // El Chacho caminando desesperado
                }
            }

            // MORAL MUY BAJA - Pensamientos de rendición
            currentState.morale < 20f -> {
                // The follow-up cue plays on only about 30% of the passes that reach this branch.
                soundManager?.playStepSound() // Movimientos lentos de persona agotada
                viewModelScope.launch {
                    delay(Random.nextLong(800, 1500))
                    if (Random.nextFloat() < 0.3f) {
                        soundManager?.playDetectionSound() // Vigilancia paranoica
                    }
                }
            }

            // AVISTAMIENTO DE COSTA - Momento de esperanza
            currentState.coastSighting && currentState.floridaVisibility > 0.3f -> {
                // Requires both a recorded coast sighting and visibility above 0.3; by the
                // distance rules in updateGameState, that means a distance above 430.
                soundManager?.playCollectSound()
                viewModelScope.launch {
                    delay(400)
                    soundManager?.playCollectWaterSound()

                    // Si todo está yendo muy bien, celebrar un poco
                    if (currentState.floridaVisibility > 0.6f) {
                        delay(800)
                        soundManager?.playWinSound()
                    }
                }
            }

            // ENERGÍA ALTA - Momentos positivos aleatorios
            currentState.energy > 30f -> {
                // Picks one of five cues uniformly; case 2 plays only when the raft condition is
                // below 60, so on a healthy raft about one pass in five is silent.
                when (Random.nextInt(5)) {
                    0 -> {
                        soundManager?.playWaveCrashSound()
                        viewModelScope.launch {
                            delay(300)
                            soundManager?.playCollectWaterSound() // Agua del mar fluyendo
                        }
                    }
                    1 -> soundManager?.playCollectWaterSound() // Balsa moviéndose hacia Florida
                    2 -> if (currentState.balsaCondition < 60) soundManager?.playDetectionSound() // Revisar balsa dañada
                    3 -> {
                        soundManager?.playStepSound()
                        viewModelScope.launch {
                            delay(200)
                            soundManager?.playStepSound() // El Chacho en la balsa
                        }
                    }
                    4 -> soundManager?.playWaveCrashSound() // Olas del Golfo de México
                }
            }

            // ENERGÍA BAJA - Momentos difíciles con urgencia
            currentState.energy < 15f -> {
                // Since the previous branch already takes any energy above 30, this one covers
                // energy below 15 when no earlier condition matched.
                soundManager?.playDetectionSound() // Estado de alerta por agotamiento
                viewModelScope.launch {
                    delay(Random.nextLong(1000, 2000))
                    soundManager?.playStepSound()
                    delay(500)
                    soundManager?.playStepSound() // Movimiento lento y desesperado
                }
            }

            // ESTADO NORMAL DE RESISTENCIA - Supervivencia cotidiana
            else -> {
                // Default cue pool of six; cases 2, 3 and 4 are conditional, so some passes stay
                // silent.
                when (Random.nextInt(6)) {
                    0 -> soundManager?.playWaveCrashSound() // Olas rompiendo vs la balsa
                    1 -> soundManager?.playCollectWaterSound() // Escuchando navegación hacia Florida
                    2 -> if (currentState.morale > 30f) soundManager?.playStepSound() // Movimientos activos
                    3 -> if (Random.nextFloat() < 0.4f) soundManager?.playDetectionSound() // Vigilancia constante
                    // Progress ratio example: a distance of 0.75 of the target passes the 0.7
                    // check, and then a 30% roll decides whether the cue plays.
                    4 -> if (currentState.distance / currentState.targetDistance > 0.7f && Random.nextFloat() < 0.3f) soundManager?.playCollectSound() // Pensamiento de éxito
                    5 -> {
                        soundManager?.playWaveCrashSound()
                        viewModelScope.launch {
                            delay(Random.nextLong(400, 1000))
                            soundManager?.playCollectWaterSound() // Ciclo de olas y progreso
                        }
                    }
                }
            }
        }
    }

    // ============= ACCIONES DE LA PARTIDA =============

    fun startResistanceLevel() {
        // Activating the state first is required because startGameLoop and triggerDecision both
        // check isGameActive.
        _resistanceState.value = _resistanceState.value.copy(isGameActive = true)
        showStoryMessage("\"¡Pinga! ¡Ahí está Florida! Estoy seco, tengo que llegar...\"")

        // Sonido de inicio épico - vista de la isla
        soundManager?.playWinSound()
        viewModelScope.launch {
            delay(1500)
            soundManager?.playDetectionSound() // Determinación para empezar el viaje
        }

        // The three coroutines start at the same time and run independently, so storm and decision
        // times are counted from this call and not from each other.
        startGameLoop()
        startStormSequence() // Empezar tormenta después de un delay
        scheduleDecisions()
    }

    /**
     * Moves the raft up by 6 units, clamped so that balsaY never goes below 50; for example, 53
     * becomes 50 rather than 47. Calls made while the level is inactive are ignored.
     */
    fun moveBalsaUp() {
        val currentState = _resistanceState.value
        if (currentState.isGameActive) {
            val newY = (currentState.balsaY - 6f).coerceAtLeast(50f)
            _resistanceState.value = currentState.copy(balsaY = newY)
            // Consumo de energía cada 4 movimientos
            movementCounter++
            if (movementCounter >= 4) {
                // Every fourth move in either direction costs 1 energy, so ten moves cost 2 and
                // leave the counter at 2.
                consumeEnergy(1)
                movementCounter = 0
            }
        }
    }

    fun moveBalsaDown() {
        val currentState = _resistanceState.value
        if (currentState.isGameActive) {
            // Mirror of moving up: the position is clamped at 350 as the lower edge.
            val newY = (currentState.balsaY + 6f).coerceAtMost(350f)
            _resistanceState.value = currentState.copy(balsaY = newY)

            movementCounter++
            if (movementCounter >= 4) {
                consumeEnergy(1)
                movementCounter = 0
            }
        }
    }

    /**
     * Eating is ignored when no food is left; it works even when the level is not active, because
     * it checks only the food count.
     */
    fun useFood() {
        val currentState = _resistanceState.value
        if (currentState.food > 0) {
            val newFood = currentState.food - 1
            // Each stat is capped at 100, so hunger 70 becomes 100 and not 120.
            val newHunger = (currentState.hunger + 50).coerceAtMost(100f)
            val newEnergy = (currentState.energy + 25).coerceAtMost(100f)
            val newMorale = (currentState.morale + 15).coerceAtMost(100f)

            _resistanceState.value = currentState.copy(
                hunger = newHunger,
                energy = newEnergy,
                morale = newMorale,
                food = newFood
            )

            soundManager?.playCollectSound()
            viewModelScope.launch {
                delay(300)
                soundManager?.playCollectSound() // DOBLE para mas impacto
                delay(500)
                // The extra sound plays only when the energy gain was not cut by the cap: energy
                // 60 becomes 85, which is more than 80, so it plays; energy 90 is capped at 100,
                // which is not more than 110, so it does not.
                if (newEnergy > currentState.energy + 20) {
                    soundManager?.playCollectWaterSound()
                }
            }

            // Uses the decremented count, so eating the last item shows the out-of-food line
            // instead of the normal one.
            if (newFood == 0) {
                showStoryMessage("\"Ya no me queda comida... Dios mío, ayúdame.\"")
                viewModelScope.launch {
                    delay(1000)
                    soundManager?.playDetectionSound()
                }
            } else {
                showStoryMessage("\"Esto me dará fuerzas para seguir...\"")
            }
        }
    }

    fun useWater() {
        val currentState = _resistanceState.value
        // Drinking refills thirst by 60 and energy by 20, both capped at 100, and is ignored when
        // no water is left.
        if (currentState.water > 0) {
            val newWater = currentState.water - 1
            val newThirst = (currentState.thirst + 60).coerceAtMost(100f)
            val newEnergy = (currentState.energy + 20).coerceAtMost(100f)

            _resistanceState.value = currentState.copy(
                thirst = newThirst,
                energy = newEnergy,
                water = newWater
            )

            soundManager?.playCollectWaterSound()
            viewModelScope.launch {
                delay(400)
                soundManager?.playCollectWaterSound() // DOBLE sonido
                delay(600)
                soundManager?.playCollectSound() // Y uno de coleccion
            }

            showStoryMessage("\"¡Qué rico! Esto sí que me hacía falta.\"")
        }
    }

    /**
     * Improvised resources come from rain collection and the rain decision; each use gives a
     * smaller thirst boost than water but also raises morale, and does nothing when none are left.
     */
    fun useImprovisedResource() {
        val currentState = _resistanceState.value
        if (currentState.improvised > 0) {
            val newImprovised = currentState.improvised - 1
            val newThirst = (currentState.thirst + 35).coerceAtMost(100f)
            val newMorale = (currentState.morale + 20).coerceAtMost(100f) // Y moral

            _resistanceState.value = currentState.copy(
                thirst = newThirst,
                morale = newMorale,
                improvised = newImprovised
            )

            // SONIDOS BALANCEADOS
            soundManager?.playCollectWaterSound()
            viewModelScope.launch {
                delay(200)
                soundManager?.playCollectWaterSound()
                delay(400)
                soundManager?.playStepSound() // Sonido de satisfacción
            }

            showStoryMessage("\"No es mucho, pero algo es algo. ¡Qué ingenioso soy!\"")
        }
    }

    /**
     * Applies the pending decision's effects based on its id. Option 1 takes the first branch and
     * any other number the second; an unknown id changes no stats. In every case except when no
     * decision is pending, the decision is cleared at the end.
     */
    fun makeDecision(optionNumber: Int) {
        val decision = _currentDecision.value ?: return
        val currentState = _resistanceState.value

        // Sonido de decisión tomada
        soundManager?.playCollectSound()

        when (decision.id) {
            "balsa_repair" -> {
                if (optionNumber == 1) {
                    // Example: condition 70 becomes 100, capped, and energy 5 becomes 0, floored;
                    // the repair always costs 10 energy whether or not the raft needed it.
                    val newCondition = (currentState.balsaCondition + 40).coerceAtMost(100)
                    val newEnergy = (currentState.energy - 10).coerceAtLeast(0f)

                    _resistanceState.value = currentState.copy(
                        balsaCondition = newCondition,
                        energy = newEnergy
                    )

                    // Golpes de reparación escalonados
                    for (i in 0..2) {
                        // Three coroutines started together with delays of 0, 300 and 600 ms,
                        // giving three evenly spaced hammer sounds.
                        viewModelScope.launch {
                            delay(i * 300L)
                            soundManager?.playStepSound()
                        }
                    }
                    viewModelScope.launch {
                        delay(1000)
                        soundManager?.playCollectSound() // Sonido de éxito
                        delay(500)
                        soundManager?.playWinSound() // Sonido de logro
                    }

                    showStoryMessage("\"Ya está. Ahora sí está más firme.\"")
                } else {
                    val newMorale = (currentState.morale - 5).coerceAtLeast(0f)
                    _resistanceState.value = currentState.copy(morale = newMorale)

                    // Sonido de sacrificio/ansiedad
                    showStoryMessage("\"Aguanta, balsa mía... Aguanta un poquito más.\"")
                    viewModelScope.launch {
                        delay(500)
                        soundManager?.playDetectionSound() // Sonido de preocupación
                        delay(800)
                        soundManager?.playStepSound() // Sonido de esperar/resistir
                    }
                }
            }

            "rain_water" -> {
                if (optionNumber == 1) {
                    // Water has no upper limit here, unlike the stats, which are capped at 100.
                    val newWater = currentState.water + 3
                    val newEnergy = (currentState.energy - 8).coerceAtLeast(0f)

                    _resistanceState.value = currentState.copy(
                        water = newWater,
                        energy = newEnergy
                    )

                    // Sonidos de recolección de agua
                    soundManager?.playCollectWaterSound()
                    showStoryMessage("\"¡Conseguí agua! Aunque me mojé todo...\"")

                    // Secuencia de sonidos para recolección
                    viewModelScope.launch {
                        delay(400)
                        soundManager?.playWaveCrashSound() // Sonido de lluvia
                        delay(600)
                        soundManager?.playCollectSound() // Sonido de éxito
                    }
                } else {
                    val newImprovised = currentState.improvised + 2
                    _resistanceState.value = currentState.copy(improvised = newImprovised)

                    // Sonido de recolección básica
                    soundManager?.playCollectWaterSound()
                    showStoryMessage("\"Poquito, pero algo recogí.\"")
                    viewModelScope.launch {
                        delay(300)
                        soundManager?.playStepSound() // Sonido de caminar recolectando
                    }
                }
            }

            "coast_sighting" -> {
                if (optionNumber == 1) {
                    // Gives an immediate jump of 120 distance; since the coast decision only
                    // appears after a sighting (distance above 350), this can carry the total
                    // straight to the target in one step.
                    val newDistance = currentState.distance + 120f
                    val newEnergy = (currentState.energy - 20).coerceAtLeast(0f)

                    _resistanceState.value = currentState.copy(
                        distance = newDistance,
                        energy = newEnergy
                    )

                    // Sonidos de velocidad/aceleración
                    soundManager?.playStepSound()
                    showStoryMessage("\"¡Vamos! ¡Ya casi llego! ¡Dale, Chacho!\"")

                    // Secuencia de sonidos para aceleración
                    viewModelScope.launch {
                        delay(500)
                        soundManager?.playWinSound() // Sonido de victoria
                        delay(800)
                        soundManager?.playCollectWaterSound() // Sonido de velocidad en el agua
                        delay(400)
                        soundManager?.playCollectWaterSound() // Más velocidad
                    }
                } else {
                    // The cautious option gives a third of the distance in exchange for morale
                    // instead of energy.
                    val newDistance = currentState.distance + 40f
                    val newMorale = (currentState.morale + 25).coerceAtMost(100f)

                    _resistanceState.value = currentState.copy(
                        distance = newDistance,
                        morale = newMorale
                    )

                    // Sonido de paciencia/calma
                    showStoryMessage("\"Tranquilo, Chacho. Mejor llegar cansado que no llegar.\"")
                    viewModelScope.launch {
                        delay(400)
                        soundManager?.playStepSound()
                        delay(600)
                        soundManager?.playCollectSound() // Sonido de sabiduría/paciencia
                    }
                }
            }

            "last_food" -> {
                if (optionNumber == 1) {
                    val newEnergy = (currentState.energy + 35).coerceAtMost(100f)
                    val newHunger = (currentState.hunger + 60).coerceAtMost(100f)

                    // Eating the last food always sets food to 0, whatever the count was before.
                    _resistanceState.value = currentState.copy(
                        energy = newEnergy,
                        hunger = newHunger,
                        food = 0
                    )

                    // Sonidos de satisfacción/suerte
                    showStoryMessage("\"Ahora sí tengo fuerzas... pero ya no me queda nada.\"")
                    viewModelScope.launch {
                        delay(500)
                        soundManager?.playWinSound() // Sonido de satisfacción
                        delay(1000)
                        soundManager?.playDetectionSound() // Sonido de preocupación por quedarse sin comida
                    }
                } else {
                    val newMorale = (currentState.morale + 15).coerceAtMost(100f)
                    _resistanceState.value = currentState.copy(morale = newMorale)

                    // Sonido de prudencia/guardar
                    showStoryMessage("\"No, mejor la guardo. Puede que la necesite más tarde.\"")
                    viewModelScope.launch {
                        delay(300)
                        soundManager?.playStepSound() // Sonido de guardar/alejarse
                        delay(400)
                        soundManager?.playCollectWaterSound() // Sonido de decisión tomada
                    }
                }
            }
        }

        // Cleared after any answer, including one with an unknown id, so the UI stops showing the
        // prompt.
        _currentDecision.value = null
    }

    // ============= LÓGICA INTERNA =============

    private fun startGameLoop() {
        // Stops when the level becomes inactive, is completed, or isGameRunning turns false;
        // without a prior setSoundManager call the flag is still false and the loop exits before
        // its first tick.
        viewModelScope.launch {
            while (_resistanceState.value.isGameActive && !_isLevelComplete.value && isGameRunning) {
                // The order inside a tick matters: movement and decay come first, then collisions
                // against the moved objects, then death checks on the updated vitals, and the
                // level-complete check comes last.
                updateGameState()
                checkCollisions()
                checkVitalSigns()
                checkLevelComplete()
                // 100 ms per tick gives 10 ticks per second, which is the rate every per-tick
                // amount below is measured in.
                delay(100)
            }
        }
    }

    /**
     * Advances one tick from a single snapshot and writes all derived fields back in one copy, so
     * nothing written elsewhere during this method survives its final assignment.
     */
    private fun updateGameState() {
        val currentState = _resistanceState.value


        
        // Velocidad hacia Florida según la energía
        val speedMultiplier = when {
            // Example: energy 50 gives 1.5, halved in a storm to 0.75 distance per tick, which is
            // 7.5 per second; energy 15 in a storm gives only 0.25 per tick.
            currentState.energy > 70f -> 2.0f // Súper rápido cuando hay energía
            currentState.energy > 40f -> 1.5f // Bastante rápido
            currentState.energy > 20f -> 1.0f // Normal
            else -> 0.5f // Lento cuando agotado
        }
        val stormMultiplier = if (currentState.isInStorm) 0.5f else 1.0f // 50% más lento en tormenta
        val newDistance = currentState.distance + (speedMultiplier * stormMultiplier)
        // Decay is very slow: outside a storm, hunger drops 0.004 per second, so most stat loss
        // comes from moves, decisions and damage rather than this drift.
        val hungerLossRate = if (currentState.isInStorm) 0.0008f else 0.0004f
        val thirstLossRate = if (currentState.isInStorm) 0.0012f else 0.0008f
        val energyLossRate = if (currentState.isInStorm) 0.001f else 0.0006f

        val newHunger = (currentState.hunger - hungerLossRate).coerceAtLeast(0f)
        val newThirst = (currentState.thirst - thirstLossRate).coerceAtLeast(0f)
        val newEnergy = (currentState.energy - energyLossRate).coerceAtLeast(0f)

        // Only the first matching rule applies, so a coast sighting, which gives +0.2, overrides
        // even the visibility bonus of +0.5 that would otherwise apply. A storm takes 0.1 per
        // tick, which is 1 morale per second, and the result is clamped to the range 0 to 100.
        val newMorale = when {
            currentState.coastSighting -> (currentState.morale + 0.2f)
            currentState.floridaVisibility > 0.5f -> (currentState.morale + 0.5f)
            currentState.hunger < 20f && currentState.thirst < 20f -> (currentState.morale - 0.3f)
            currentState.isInStorm -> (currentState.morale - 0.1f)
            else -> (currentState.morale - 0.03f)
        }.coerceIn(0f, 100f)

        // Visibility ramps linearly from 0 at distance 400 to 1 at distance 500; for example, a
        // distance of 450 gives (450 - 400) / 100 = 0.5.
        val floridaVisibility = when {
            newDistance > 400f -> ((newDistance - 400f) / 100f).coerceAtMost(1f) // visibilidad desde 400km
            else -> 0f
        }

        val coastSighting = newDistance > 350f // avistamiento desde 350km

        // SONIDOS AUTOMÁTICOS CUANDO SE ACTIVAN ELEMENTOS CLAVE
        if (coastSighting && !currentState.coastSighting) {
            soundManager?.playWinSound() // ¡La costa se ve por primera vez!
            viewModelScope.launch {
                delay(800)
                soundManager?.playCollectSound() // Sonido de descubrimiento
                delay(600)
                soundManager?.playCollectSound() // Momento commovedor
            }
        }

        // Actualizar elementos del juego (olas, lluvia, rayos)
        val updatedWaves = currentState.waves.mapNotNull { wave ->
            val updatedWave = wave.copy(x = wave.x - wave.speed)
            // Waves move left by their own speed each tick and are dropped once they pass x =
            // -100.
            if (updatedWave.x > -100f) updatedWave else null
        }

        val updatedRainDrops = currentState.rainDrops.mapNotNull { drop ->
            val updatedDrop = drop.copy(y = drop.y + drop.speed)
            // Rain falls by its speed each tick and is dropped once y reaches 500.
            if (updatedDrop.y < 500f) updatedDrop else null
        }

        // Advances each strike's frame on the existing object and keeps only those that have not
        // yet reached their duration.
        val updatedLightning = currentState.lightningStrikes.map { lightning ->
            lightning.apply { currentFrame += 1 }
        }.filter { it.currentFrame < it.duration }

        _resistanceState.value = currentState.copy(
            distance = newDistance,
            gameTime = currentState.gameTime + 100,
            hunger = newHunger,
            thirst = newThirst,
            energy = newEnergy,
            morale = newMorale,
            waves = updatedWaves,
            rainDrops = updatedRainDrops,
            lightningStrikes = updatedLightning,
            coastSighting = coastSighting,
            floridaVisibility = floridaVisibility
        )
    }

    /**
     * Checks the raft position against every wave and rain drop in one snapshot; a wave that stays
     * within range over several ticks deals its damage again on each of those ticks.
     */
    private fun checkCollisions() {
        val currentState = _resistanceState.value
        val playerX = currentState.balsaX
        val playerY = currentState.balsaY

        // Colisión con olas
        for (wave in currentState.waves) {
            if (isColliding(playerX, playerY, wave.x, wave.y, 60f)) {
                // Damage is the wave's power, which is 0.8 times the storm intensity at spawn,
                // times 12, truncated. At intensity 1.0 that gives 9.6, truncated to 9, which is
                // above the message threshold of 8; at 0.8 it gives 7, which applies silently.
                takeBalsaDamage((wave.stormPower * 12).toInt(), "¡Una ola gigante golpeó la balsa!") // Factor de daño 12
                // SONIDOS ESPECÍFICOS PARA OLAS
                soundManager?.playWaveCrashSound()
                viewModelScope.launch {
                    delay(200)
                    soundManager?.playDetectionSound() // Susto por la ola
                }
            }
        }

        // Recolección de agua de lluvia
        for (drop in currentState.rainDrops) {
            if (drop.canCollect && isColliding(playerX, playerY, drop.x, drop.y, 40f)) {
                // Reads the live state instead of the snapshot, because earlier drops collected in
                // this same loop have already raised the count.
                val newImprovised = _resistanceState.value.improvised + 1
                _resistanceState.value = _resistanceState.value.copy(improvised = newImprovised)

                // SONIDOS ESPECÍFICOS PARA RECOLECCIÓN DE AGUA
                soundManager?.playCollectWaterSound()
                viewModelScope.launch {
                    delay(200)
                    soundManager?.playCollectSound() // Sonido adicional de logro
                }

                showStoryMessage("\"¡Conseguí un poquito de agua!\"")

                // Remover la gota recolectada
                // From the live list, so a drop taken earlier in this tick stays gone.
                val newRainDrops = _resistanceState.value.rainDrops.toMutableList()
                newRainDrops.remove(drop)
                _resistanceState.value = _resistanceState.value.copy(rainDrops = newRainDrops)
            }
        }
    }

    /**
     * Runs every tick after the vitals are updated. The first rule that matches ends the game, and
     * because gameOver clears isGameActive, the loop stops at its next condition check.
     */
    private fun checkVitalSigns() {
        val currentState = _resistanceState.value

        // Nuevas condiciones de muerte más específicas
        when {
            currentState.hunger <= 0f && currentState.thirst <= 5f && currentState.energy <= 5f -> {
                gameOver("El Chacho se desplomó completamente exhausto...")
            }
            currentState.thirst <= 0f && currentState.energy <= 5f && currentState.hunger <= 10f -> {
                gameOver("La sed y el hambre vencieron al valiente Chacho...")
            }
            currentState.morale <= 0f && currentState.energy <= 10f -> {
                gameOver("El Chacho perdió toda esperanza y fuerzas para continuar...")
            }
            // The raft is destroyed as soon as its condition reaches 0, no matter what the vitals
            // are.
            currentState.balsaCondition <= 0 -> {
                gameOver("La balsa se desintegró en medio de la tormenta...")
            }
            currentState.energy <= 0f && currentState.hunger <= 5f -> {
                gameOver("El Chacho se quedó sin fuerzas para seguir...")
            }
        }

        // Mensajes de advertencia progresiva con sonidos contextuales
        when {
            // Only the first matching warning applies per tick. Its message is set again on every
            // tick while the condition holds, so it stays on screen; the extra sounds roll 5% per
            // tick, which averages about once every two seconds.
            currentState.hunger <= 15f && currentState.food == 0 -> {
                if (Random.nextFloat() < 0.05f) {
                    soundManager?.playDetectionSound() // Sonido de hambre/alerta
                    viewModelScope.launch {
                        delay(500)
                        soundManager?.playStepSound() // Caminará más lento por debilidad
                    }
                }
                showStoryMessage("\"Tengo tanta hambre... No sé si puedo seguir...\"")
            }

            currentState.thirst <= 10f -> {
                if (Random.nextFloat() < 0.05f) {
                    soundManager?.playDetectionSound() // Sonido de deshidratación
                    viewModelScope.launch {
                        delay(300)
                        soundManager?.playStepSound() // Movimiento lento
                    }
                }
                showStoryMessage("\"Agua... necesito agua...\"")
            }

            currentState.morale <= 20f -> {
                if (Random.nextFloat() < 0.03f) {
                    soundManager?.playStepSound() // Sonido de rendición/abandono
                }
                showStoryMessage("\"¿Para qué seguir? ¿Valdría la pena todo esto?\"")
            }

            currentState.balsaCondition <= 20 -> {
                if (Random.nextFloat() < 0.05f) {
                    soundManager?.playDetectionSound() // Alerta de peligro
                    viewModelScope.launch {
                        delay(400)
                        soundManager?.playWaveCrashSound() // Sonido de estructura dañándose
                    }
                }
                showStoryMessage("\"La balsa se está rompiendo... ¡No puede ser!\"")
            }
        }
    }

    /**
     * Ends the level once the distance reaches the target; clearing both flags stops the game loop
     * and, after its current delay, the ambient loop.
     */
    private fun checkLevelComplete() {
        val currentState = _resistanceState.value

        if (currentState.distance >= currentState.targetDistance) {
            _isLevelComplete.value = true
            _resistanceState.value = currentState.copy(isGameActive = false)
            isGameRunning = false // Parar música cuando se completa el nivel
            playVictorySequence() // Secuencia de victoria exteriorizada
            showStoryMessage("\"¡Tierra! ¡Tierra! ¡LO LOGRÉ!\"")
        }
    }

    /**
     * Stops looping storm and alert sounds first so that the celebration, about four seconds of
     * staged cues, is not drowned out.
     */
    private fun playVictorySequence() {
        viewModelScope.launch {
            // Parar todos los sonidos de emergencia
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()

            // Sonidos de celebración épica
            soundManager?.playWinSound()
            delay(1000)
            soundManager?.playCollectSound() // ¡Profugo de Cuba liberado!

            delay(600)
            soundManager?.playCollectSound() // Momento emocional

            delay(800)
            soundManager?.playWinSound() // ¡Segunda celebración!

            delay(1200)
            soundManager?.playCollectWaterSound() // Sonido de la balsa llegando a tierra

            delay(400)
            soundManager?.playStepSound() // El Chacho tocando tierra firme
        }
    }


    // ============= SISTEMA DE TORMENTA =============

    private fun startStormSequence() {
        // Delay inicial de 5 segundos antes de que empiece la tormenta
        viewModelScope.launch {
            delay(5000)

            soundManager?.playStormSound()

            viewModelScope.launch {
                delay(1000)
                soundManager?.playWaveCrashSound()
            }

            // Secuencia gradual: 11 pasos de 2.5 segundos
            for (intensity in 0..10) {
                delay(2500) // 2.5 segundos entre intensidades
                // Intensity goes 0.0, 0.1, up to 1.0; isInStorm becomes true from 0.3 on, because
                // the test is strictly greater than 0.2.
                val currentIntensity = intensity / 10f
                _resistanceState.value = _resistanceState.value.copy(
                    stormIntensity = currentIntensity,
                    isInStorm = currentIntensity > 0.2f
                )

                // 5 / 10f gives exactly 0.5f, so this equality is reached once, on the sixth
                // build-up step.
                if (currentIntensity == 0.5f) {
                    showStoryMessage("\"¡Ay, no! ¡Viene una tormenta!\"")
                    soundManager?.playStormSound()
                }

                // Called on every build-up step but does nothing until isInStorm is true; no
                // elements are spawned during the peak hold or the calming phase.
                generateStormElements()
            }

            // Mantener intensidad alta por 20 segundos más (tiempo de navegación difícil)
            delay(20000)

            // Calma gradual: 11 pasos de 1.5 segundos
            for (intensity in 10 downTo 0) {
                delay(1500) // 1.5 segundos para calmarse
                val currentIntensity = intensity / 10f
                _resistanceState.value = _resistanceState.value.copy(
                    stormIntensity = currentIntensity,
                    isInStorm = currentIntensity > 0.2f
                )

                // Only the last calming step reaches exactly 0, so the all-clear line and the
                // relaxing sounds run once.
                if (currentIntensity == 0f) {
                    showStoryMessage("\"Gracias a Dios... ya pasó la tormenta.\"")
                    // ⭐ SONIDOS DE RELAJACIÓN
                    viewModelScope.launch {
                        soundManager?.stopStormSound()
                        delay(800)
                        soundManager?.playCollectWaterSound()
                    }
                }
            }
        }
    }

    /**
     * Called once per storm step, so spawn chances apply per 2.5 s step and not per tick.
     */
    private fun generateStormElements() {
        val currentState = _resistanceState.value

        if (currentState.isInStorm) {
            if (Random.nextFloat() < 0.25f) {
                // A 25% chance per step of a new wave entering at the right edge (x = 600) at a
                // random height between 50 and 350, with power equal to 80% of the current
                // intensity.
                val wave = StormWave(
                    x = 600f,
                    y = Random.nextFloat() * 300f + 50f,
                    stormPower = currentState.stormIntensity * 0.8f
                )
                // Built from the snapshot, which is current at this point because nothing has been
                // written since it was read.
                _resistanceState.value = currentState.copy(
                    waves = currentState.waves + wave
                )
            }

            // Generar lluvia
            repeat(3) { // 3 gotas por vez
                // Three drops are added per step; each is appended to the live list, so the wave
                // added just above is kept. About 40% of them can be collected.
                val raindrop = RainDrop(
                    x = Random.nextFloat() * 600f,
                    y = -10f,
                    canCollect = Random.nextFloat() < 0.4f // 40% chance de agua recolectable
                )
                _resistanceState.value = _resistanceState.value.copy(
                    rainDrops = _resistanceState.value.rainDrops + raindrop
                )
            }

            // Generar rayos (poco frecuentes)
            if (Random.nextFloat() < 0.03f) {
                val lightning = Lightning(
                    x = Random.nextFloat() * 600f,
                    y = Random.nextFloat() * 400f,
                    intensity = currentState.stormIntensity
                )

                // Pequeña probabilidad de sonido de trueno (un delay natural)
                if (Random.nextFloat() < 0.2f) {
                    viewModelScope.launch {
                        delay(Random.nextLong(100, 500)) // Delay natural del trueno
                        soundManager?.playLightningSound()
                        delay(200)
                        soundManager?.playWaveCrashSound() // Mar agitado por el trueno
                    }
                }

                _resistanceState.value = _resistanceState.value.copy(
                    lightningStrikes = _resistanceState.value.lightningStrikes + lightning
                )
            }
        }
    }

    /**
     * Decisions appear at about 8, 23, 43 and 68 seconds after the level starts, because each
     * delay is counted from the previous trigger.
     */
    private fun scheduleDecisions() {
        viewModelScope.launch {
            delay(8000) // 8 segundos
            triggerDecision(ResistanceDecisions.RAIN_WATER)

            delay(15000) // 15 segundos más
            triggerDecision(ResistanceDecisions.LAST_FOOD)

            delay(20000) // 20 segundos más
            triggerDecision(ResistanceDecisions.BALSA_REPAIR)

            delay(25000) // 25 segundos más
            // The coast decision is offered only if the raft has passed 350 distance by the 68 s
            // mark; otherwise it is skipped for the rest of the run.
            if (_resistanceState.value.coastSighting) {
                triggerDecision(ResistanceDecisions.COAST_SIGHTING)
            }
        }
    }

    /**
     * Does nothing once the level has ended, so a level that is already won or lost gets no more
     * prompts; an unanswered earlier decision is simply replaced.
     */
    private fun triggerDecision(decision: SurvivalDecision) {
        if (_resistanceState.value.isGameActive) {
            _currentDecision.value = decision
            // Sonido de atención cuando aparece una decisión
            soundManager?.playDetectionSound()

            // Secundar con un segundo sonido
            viewModelScope.launch {
                delay(500)
                soundManager?.playStepSound() // Pensamiento de decisión en marcha
            }
        }
    }

    // ============= FUNCIONES AUXILIARES =============

    private fun consumeEnergy(amount: Int) {
        val currentState = _resistanceState.value
        val newEnergy = (currentState.energy - amount).coerceAtLeast(0f)
        _resistanceState.value = currentState.copy(energy = newEnergy)
    }

    /**
     * Damage is subtracted and floored at 0, which lets checkVitalSigns end the game on the next
     * death check.
     */
    private fun takeBalsaDamage(damage: Int, reason: String) {
        val currentState = _resistanceState.value
        val newCondition = (currentState.balsaCondition - damage).coerceAtLeast(0)
        _resistanceState.value = currentState.copy(balsaCondition = newCondition)

        // Only damage above 8 shows a message; by the wave formula, that needs a stormPower of at
        // least 0.75, which means a storm intensity of 1.0 when the wave was spawned.
        if (damage > 8) { // Solo mostrar mensaje para daño significativo
            showStoryMessage("\"¡$reason\"")
        }
    }

    /**
     * Stores the reason before launching the sound sequence, because that sequence reads it back
     * to choose its cues.
     */
    private fun gameOver(reason: String) {
        _gameOverReason.value = reason
        _resistanceState.value = _resistanceState.value.copy(isGameActive = false)
        isGameRunning = false // Parar música cuando termina el juego
        playGameOverSequence() // Secuencia de muerte contextual
    }

    private fun playGameOverSequence() {
        viewModelScope.launch {
            // Parar todos los sonidos continuos
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()

            // Secuencia dramática según la causa de muerte
            delay(500)
            soundManager?.playGameOverSound()

            delay(1200)

            // Sonidos diferentes según la causa de muerte
            val reason = _gameOverReason.value
            when {
                // Chooses cues by matching substrings of the reason. The raft-destroyed reason
                // matches here; the two exhaustion and thirst reasons match the next branch, the
                // lost-hope reason the third, and the out-of-strength reason falls to the default
                // branch.
                reason.contains("tormenta") || reason.contains("desintegró") -> {
                    soundManager?.playLightningSound()
                    delay(600)
                    soundManager?.playWaveCrashSound()
                    delay(800)
                    soundManager?.playDetectionSound()
                    delay(1000)
                }
                reason.contains("exhausto") || reason.contains("sed") -> {
                    soundManager?.playDetectionSound() // Resistencia agotada
                    delay(600)
                    soundManager?.playStepSound() // Último paso en silencio
                    delay(800)
                    soundManager?.playDetectionSound() // Finalización dramática
                    delay(1000)
                }
                reason.contains("esperanza") -> {
                    soundManager?.playStepSound() // Derrotismo
                    delay(1000)
                    soundManager?.playDetectionSound() // Resignación
                    delay(1000)
                }
                else -> {
                    soundManager?.playWaveCrashSound() // Ola final
                    delay(600)
                    soundManager?.playDetectionSound() // Mar que se lleva todo
                    delay(1000)
                }
            }

            // Sonidos finales del mar que se traga todo
            soundManager?.playWaveCrashSound()
        }
    }

    /**
     * Each call sets the message and starts its own 4 s timer. The timer clears the text only if
     * it still equals this message, so a newer, different line is not wiped by an older timer.
     */
    private fun showStoryMessage(message: String) {
        _storyMessage.value = message

        // Limpiar mensaje después de unos segundos
        viewModelScope.launch {
            delay(4000)
            if (_storyMessage.value == message) {
                _storyMessage.value = ""
            }
        }
    }

    /**
     * Uses straight-line distance with a strict comparison: an offset of (30, 40) is 50 away, so
     * it collides with a wave at threshold 60 but not with a drop at threshold 40.
     */
    private fun isColliding(x1: Float, y1: Float, x2: Float, y2: Float, threshold: Float): Boolean {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy) < threshold
    }

    // ============= INFORMACIÓN DE DEBUG =============

    fun getResistanceDebug(): String {
        val state = _resistanceState.value
        val progress = ((state.distance / state.targetDistance) * 100).toInt()
        return "Progreso: ${progress}% | Energía: ${state.energy.toInt()} | " +
                "Balsa: ${state.balsaCondition} | Moral: ${state.morale.toInt()} | " +
                "Florida: ${(state.floridaVisibility * 100).toInt()}%"
    }

    // ============= CONTROL MANUAL DE SONIDOS =============

    fun forceStopAllSounds() {
        try {
            println("DEBUG OceanViewModel: forceStopAllSounds() - FORZANDO parada")

            isGameRunning = false

            // Cancelling the children leaves the scope usable, so a later setSoundManager or
            // startResistanceLevel can launch new coroutines.
            viewModelScope.coroutineContext.cancelChildren()
            println("DEBUG: Todas las corrutinas del ViewModel canceladas")

            _resistanceState.value = _resistanceState.value.copy(
                isGameActive = false,
                waves = emptyList()
            )

            soundManager?.let { sm ->
                sm.stopStormSound()
                sm.stopDangerAlertSound()
                sm.stopAllSoundsAggressive()
                sm.forceStopEverything()
            }

            println("DEBUG OceanViewModel: forceStopAllSounds() COMPLETADO")
        } catch (e: Exception) {
            println("ERROR CRÍTICO OceanViewModel forceStopAllSounds: ${e.message}")
            e.printStackTrace()
        }
    }

    fun resetResistanceLevel() {
        // Stops the ambient loop and makes any future game loop exit until setSoundManager runs
        // again. The last run's storm and decision timers are cancelled so a restart runs on its
        // own clock.
        isGameRunning = false
        viewModelScope.coroutineContext.cancelChildren()
        soundManager?.stopStormSound()
        soundManager?.stopDangerAlertSound()

        // Returns every observable flow to its initial value so that a new startResistanceLevel
        // begins from a fresh ResistanceState with no pending decision, message or game-over
        // reason.
        _resistanceState.value = ResistanceState()
        _currentDecision.value = null
        _isLevelComplete.value = false
        _gameOverReason.value = ""
        _storyMessage.value = ""
        movementCounter = 0
    }

    /**
     * viewModelScope cancels its own coroutines when the ViewModel is cleared; this override
     * additionally stops any sounds the manager is still playing.
     */
    override fun onCleared() {
        super.onCleared()
        isGameRunning = false
        soundManager?.stopStormSound()
        soundManager?.stopDangerAlertSound()
        soundManager?.stopBackgroundMusic()
        soundManager?.stopAllSounds()
        soundManager?.forceStopEverything()
    }
}
