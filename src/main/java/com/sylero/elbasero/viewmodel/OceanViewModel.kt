package com.sylero.elbasero.viewmodel

import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.Debris
import com.sylero.elbasero.model.DebrisType
import com.sylero.elbasero.model.OceanResources
import com.sylero.elbasero.model.OceanState
import com.sylero.elbasero.model.Shark
import com.sylero.elbasero.model.Storm
import com.sylero.elbasero.model.Wave
import com.sylero.elbasero.model.WaveType

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import kotlin.random.Random

/**
 * ViewModel para el nivel del océano con sonidos integrados
 * Maneja toda la lógica de supervivencia en alta mar
 */
class OceanViewModel : ViewModel() {

    private val _oceanState = MutableStateFlow(OceanState())
    val oceanState: StateFlow<OceanState> = _oceanState.asStateFlow()

    private val _isLevelComplete = MutableStateFlow(false)
    val isLevelComplete: StateFlow<Boolean> = _isLevelComplete.asStateFlow()

    private val _showTransitionDialog = MutableStateFlow(false)
    val showTransitionDialog: StateFlow<Boolean> = _showTransitionDialog.asStateFlow()

    private val _transitionMessage = MutableStateFlow("")
    val transitionMessage: StateFlow<String> = _transitionMessage.asStateFlow()

    /**
     * This holds the text read through gameOverReason and matched in playGameOverSequence. It is
     * empty when no game over has been recorded.
     */
    var gameOverReasonText = ""
    val gameOverReason: String get() = gameOverReasonText

    private var isGameRunning = false
    private var gameLoopJob: Job? = null
    // The game over waiting out its pause, so later ticks do not schedule it again.
    private var gameOverJob: Job? = null
    internal var soundManager: SoundManager? = null

    // Control para evitar spam de sonidos de movimiento
    private var lastMovementTime = 0L

    /**
     * initializeOcean must run first. It sets isGameRunning to true, and the loop started next
     * exits at once if it sees false.
     */
    init {
        initializeOcean()
        startGameLoop()
    }

    /**
     * Each call launches another ambient loop. A loop ends when it finds isGameRunning false at
     * its check.
     */
    fun setSoundManager(soundManager: SoundManager) {
        this.soundManager = soundManager
        // Iniciar sonidos ambientales del océano
        startOceanAmbientSounds()
    }

    private fun initializeOcean() {
        val initialWaves = listOf(
            Wave(200f, 150f, 40f, 2f, WaveType.NORMAL),
            Wave(400f, 180f, 60f, 3f, WaveType.BIG),
            Wave(600f, 120f, 30f, 2.5f, WaveType.NORMAL)
        )

        val initialSharks = listOf(
            Shark(300f, 250f, 3f, false, 0),
            Shark(700f, 280f, 2.5f, false, 0)
        )

        val initialDebris = listOf(
            Debris(150f, 200f, DebrisType.WOOD_PLANK),
            Debris(500f, 180f, DebrisType.PLASTIC_BOTTLE),
            Debris(750f, 220f, DebrisType.ROPE)
        )

        val initialStorms = listOf(
            Storm(400f, 50f, 0.6f, 200, true),
            Storm(800f, 70f, 0.8f, 150, false)
        )

        // El tiempo de juego se conserva del estado actual
        _oceanState.value = _oceanState.value.copy(
            balsaX = 100f,
            balsaY = 200f,
            balsaHealth = 100,
            distance = 0f,
            targetDistance = 1000f,
            currentSpeed = 5f,
            isGameActive = true,
            waves = initialWaves,
            sharks = initialSharks,
            debris = initialDebris,
            storms = initialStorms,
            resources = com.sylero.elbasero.model.OceanResources(
                agua = 3,
                comida = 3,
                energia = 100
            ),
            coastSighting = false
        )

        isGameRunning = true
    }

    /**
     * Iniciar sonidos ambientales del océano
     * Se reproducen automáticamente cada cierto tiempo
     */
    private fun startOceanAmbientSounds() {
        // The flag is checked again after the random wait so that a stop during the delay plays no
        // further sound. nextLong's upper bound is exclusive, so the wait is 2000 to 5999 ms.
        viewModelScope.launch {
            while (isGameRunning) {
                // Intervalo aleatorio entre sonidos ambientales
                val nextSoundDelay = Random.nextLong(2000, 6000)
                delay(nextSoundDelay)

                if (isGameRunning) {
                    playContextualOceanAmbient()
                }
            }
        }
    }

    /**
     * Reproducir sonidos ambientales según la situación actual
     */
    private fun playContextualOceanAmbient() {
        // The checks run in priority order and the first match returns, so at most one cue (plus
        // its delayed follow-up) plays per call.
        val state = _oceanState.value

        // 1. PRIORIDAD ALTA: Condiciones críticas (tormenta peligrosa)
        for (storm in state.storms) {
            if (storm.isActive && storm.intensity > 0.7f) {
                soundManager?.playLightningSound()
                viewModelScope.launch {
                    delay(1500)
                    soundManager?.playWaveCrashSound()
                }
                return
            }
        }

        // 2. PRIORIDAD ALTA: Tiburones atacando
        for (shark in state.sharks) {
            if (shark.isAttacking) {
                soundManager?.playSharkThreatSound()
                viewModelScope.launch {
                    delay(800)
                    soundManager?.playWaveCrashSound()
                }
                return
            }
        }

        // 3. PRIORIDAD ALTA: Estado crítico (salud baja)
        if (state.balsaHealth < 25) {
            soundManager?.playGameOverSound()
            viewModelScope.launch {
                delay(600)
                soundManager?.playWaveCrashSound()
            }
            return
        }

        // 4. PRIORIDAD MEDIA: Energía baja
        if (state.resources.energia < 20) {
            soundManager?.playDetectionSound()
            return
        }

        // 5. PRIORIDAD MEDIA: Velocidad alta (remando fuerte)
        if (state.currentSpeed > 6f) {
            soundManager?.playCollectWaterSound()
            viewModelScope.launch {
                delay(300)
                soundManager?.playWaveCrashSound()
            }
            return
        }

        // 6. PRIORIDAD NORMAL: Navegación normal con progreso
        val progress = state.distance / state.targetDistance
        // The value is 0 to 3. Cases 2 and 3 play nothing when a storm is active or progress is at
        // or below 80%.
        when (Random.nextInt(4)) {
            0 -> {
                // Olas del océano - sonido base
                soundManager?.playWaveCrashSound()
            }
            1 -> {
                // Gotas de agua
                soundManager?.playCollectWaterSound()
            }
            2 -> {
                // Sonidos de la balsa - solo si no hay tormenta activa
                val hasStorm = state.storms.any { it.isActive }
                if (!hasStorm) {
                    soundManager?.playStepSound()
                }
            }
            3 -> {
                // Costa cercana - solo pasado el 80% del recorrido
                if (progress > 0.8f) {
                    soundManager?.playCollectSound()
                }
            }
        }
    }

    private fun startGameLoop() {
        // A restart replaces the last run's loop, which may still be waiting out its delay.
        gameLoopJob?.cancel()
        gameLoopJob = viewModelScope.launch {
            // The flag is read only between ticks, so a stop takes effect after the current delay.
            // Each tick is 100 ms, matching the 100 added to gameTime.
            while (isGameRunning) {
                updateGame()
                delay(100) // 10 actualizaciones por segundo
            }
        }
    }

    private fun updateGame() {
        val currentState = _oceanState.value
        if (!currentState.isGameActive) return

        // Actualizar distancia
        val newDistance = currentState.distance + (currentState.currentSpeed * 0.1f)
        val progress = newDistance / currentState.targetDistance

        // Debug cada 50 metros
        if (newDistance.toInt() % 50 == 0 && newDistance.toInt() != currentState.distance.toInt()) {
            println("DEBUG updateGame: Distancia: ${newDistance.toInt()}m, Progreso: ${(progress * 100).toInt()}%, Salud: ${currentState.balsaHealth}")
        }

        // Verificar victoria al 50%
        if (progress >= 0.5f) {
            println("DEBUG: ¡¡¡LLEGÓ AL 50%!!! Activando transición...")
            showEpicTransitionDialog()
            _oceanState.value = currentState.copy(
                distance = newDistance,
                isGameActive = true // IMPORTANTE: Mantener activo
            )
            isGameRunning = false
            return
        }

        // Cerca de la costa (40%) se generan menos obstáculos y no se revisa el game over
        val isNearCoast = progress >= 0.4f

        // Actualizar olas
        val updatedWaves = currentState.waves.map { wave ->
            wave.copy(x = wave.x - wave.speed)
        }.filter { it.x > -100f }

        // Actualizar tiburones
        val updatedSharks = currentState.sharks.map { shark ->
            shark.copy(x = shark.x - shark.speed)
        }.filter { it.x > -100f }

        // Actualizar escombros
        val updatedDebris = currentState.debris.map { debris ->
            debris.copy(x = debris.x - 2f)
        }.filter { it.x > -100f }

        // Actualizar tormentas
        val updatedStorms = currentState.storms.map { storm ->
            storm.copy(
                x = storm.x - 1.5f,
                duration = storm.duration - 1,
                isActive = storm.isActive && storm.duration > 0
            )
        }.filter { it.x > -200f }

        // Actualizar recursos
        val energyConsumption = if (currentState.currentSpeed > 7f) 1 else 0
        val energyRecovery = if (currentState.currentSpeed <= 3f) 1 else 0

        val updatedEnergy = (currentState.resources.energia - energyConsumption + energyRecovery)
            .coerceIn(0, 100)

        // Verificar si se divisó la costa (pero no terminar aquí)
        var newCoastSighting = currentState.coastSighting
        // The flag stays true once set, so the sound plays only on the first tick at 40%.
        if (progress >= 0.4f && !currentState.coastSighting) {
            newCoastSighting = true
            soundManager?.playCollectSound()
        }

        // This write must come before the spawn and collision steps below. They read
        // _oceanState.value again and copy from it, so writing it afterwards would discard the
        // obstacles and damage they add.
        _oceanState.value = currentState.copy(
            distance = newDistance,
            gameTime = currentState.gameTime + 100,
            waves = updatedWaves,
            sharks = updatedSharks,
            debris = updatedDebris,
            storms = updatedStorms,
            resources = currentState.resources.copy(energia = updatedEnergy),
            coastSighting = newCoastSighting
        )

        // Generar nuevos obstáculos con frecuencia adaptativa
        val spawnChance = when {
            isNearCoast -> 0.002f       // Muy pocas amenazas cerca del final
            progress > 0.25f -> 0.005f  // Pocas amenazas
            else -> 0.01f               // Normal al inicio
        }

        if (Random.nextFloat() < spawnChance) {
            generateNewObstacles()
        }

        // Verificar colisiones
        checkCollisions()

        // ========== VERIFICAR GAME OVER ==========
        // Solo lejos de la costa y cuando la situación es crítica
        if (!isNearCoast && (currentState.balsaHealth <= 10 || currentState.resources.energia <= 0)) {
            checkGameOverConditions()
        }
    }

    // Función para generar obstáculos menos numerosos cerca del final
    private fun generateSafeObstacles() {
        val currentState = _oceanState.value
        val progress = currentState.distance / currentState.targetDistance

        // Generar obstáculos menos frecuentes y más débiles cerca del final
        val obstacleType = Random.nextInt(100)

        when {
            // obstacleType is 0 to 99. Values 0 to 70 (71%) add a wave while there are fewer than
            // 4, and 71 to 85 (15%) add a bottle while there are fewer than 3. Anything else, or a
            // full list, adds nothing.
            obstacleType <= 70 && currentState.waves.size < 4 -> {
                // Solo olas pequeñas/normales cerca del final
                val wave = Wave(
                    x = 900f,
                    y = Random.nextFloat() * 250f + 100f,
                    amplitude = Random.nextFloat() * 30f + 20f, // Menos altura
                    speed = Random.nextFloat() * 1.5f + 1.5f, // Menos velocidad
                    waveType = WaveType.NORMAL
                )
                _oceanState.value = currentState.copy(
                    waves = currentState.waves + wave
                )
            }

            obstacleType in 71..85 && currentState.debris.size < 3 -> {
                // Algunos escombros
                val debris = Debris(
                    x = 900f,
                    y = Random.nextFloat() * 200f + 150f,
                    debrisType = DebrisType.PLASTIC_BOTTLE
                )
                _oceanState.value = currentState.copy(
                    debris = currentState.debris + debris
                )
            }

            // Sin tiburones ni tormentas cerca de la victoria
        }
    }

    // Función que se activa cuando el jugador llega al 50%
    private fun showEpicTransitionDialog() {
        // The dialog opens 800 ms after this call, and updateGame has already stopped the loop by
        // then.
        viewModelScope.launch {
            // ========== PARAR SOLO SONIDOS AMBIENTALES ==========
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()

            // Sonido especial de victoria parcial
            soundManager?.playWinSound()

            delay(800)

            // Preparar el mensaje épico
            val epicMessage = buildString {
                appendLine("🌅 EL AMANECER LLEGA...")
                appendLine()
                appendLine("Después de horas remando en la oscuridad,")
                appendLine("El Chacho ve los primeros rayos del sol.")
                appendLine()
                appendLine("\"¡Coño! ¡Ahí está Florida!\"")
                appendLine("\"¡Ya puedo ver las luces!\"")
                appendLine()
                appendLine("Pero ahora viene lo más difícil...")
                appendLine("Las últimas millas serán una lucha")
                appendLine("contra el agotamiento, la sed y la desesperanza.")
                appendLine()
                appendLine("🏖️ LA LIBERTAD ESTÁ TAN CERCA...")
                appendLine("¿Podrá El Chacho resistir hasta el final?")
            }

            _transitionMessage.value = epicMessage
            _showTransitionDialog.value = true

            // Sonido de transición hacia la resistencia
            delay(1500)
            soundManager?.playCollectSound()
            delay(1000)
            soundManager?.playDetectionSound()
        }
    }

    // Función para ir al siguiente nivel
    fun proceedToResistanceLevel() {
        // isLevelComplete turns true only after the 500 ms pause, at the same time the dialog
        // closes.
        viewModelScope.launch {
            // Sonido de cierre épico
            soundManager?.playWaveCrashSound()
            delay(500)

            // IMPORTANTE: Solo cerrar diálogo, sin cancelar las corrutinas
            _showTransitionDialog.value = false
            _isLevelComplete.value = true

            // Sonido de inicio del nuevo nivel
            soundManager?.playCollectSound()

            // NO PARAR LAS CORRUTINAS - Deja que se terminen naturalmente
        }
    }

    // USAR SOLO para parar sonidos, NO cancela las corrutinas
    fun stopOceanSounds() {
        // Coroutines are left running. The loops exit only when they next check isGameRunning, and
        // sound coroutines already waiting in delay will still play.
        try {
            println("DEBUG OceanViewModel: stopOceanSounds() - Parando todos los sonidos")

            // 1. Marcar que el juego ya no está corriendo
            isGameRunning = false

            // 2. Marcar el estado como inactivo
            _oceanState.value = _oceanState.value.copy(isGameActive = false)

            // 3. Parar sonidos principales
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()
            soundManager?.stopAllSounds()

            println("DEBUG OceanViewModel: stopOceanSounds() completado")
        } catch (e: Exception) {
            println("ERROR OceanViewModel stopOceanSounds: ${e.message}")
            e.printStackTrace()
        }
    }


    /**
     * cancelChildren cancels every coroutine launched in viewModelScope, including the game loop
     * and pending delayed sounds. It leaves the scope itself active, so later launch calls still
     * run. Debris is kept, unlike waves, sharks and storms.
     */
    fun forceStopAllSounds() {
        try {
            println("DEBUG OceanViewModel: forceStopAllSounds() - FORZANDO parada")

            // 1. Marcar que el juego ya NO está corriendo
            isGameRunning = false

            // 2. FORZAR cancelación inmediata de TODAS las corrutinas del ViewModel
            viewModelScope.coroutineContext.cancelChildren()
            println("DEBUG: Todas las corrutinas del ViewModel canceladas")

            // 3. Marcar el estado como inactivo
            _oceanState.value = _oceanState.value.copy(
                isGameActive = false,
                waves = emptyList(),
                sharks = emptyList(),
                storms = emptyList()
            )

            // 4. Parar todos los sonidos del océano
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()
            soundManager?.stopAllSoundsAggressive()

            // 5. Forzar parada a nivel del SoundManager
            soundManager?.forceStopEverything()

            println("DEBUG OceanViewModel: forceStopAllSounds() COMPLETADO")
        } catch (e: Exception) {
            println("ERROR CRÍTICO OceanViewModel forceStopAllSounds: ${e.message}")
            e.printStackTrace()
        }
    }

    // Pausar todos los sonidos (más suave que parar completamente)
    fun pauseOceanSounds() {
        try {
            println("DEBUG OceanViewModel: pauseOceanSounds()")
            soundManager?.pauseAllSounds()
        } catch (e: Exception) {
            println("ERROR OceanViewModel pauseOceanSounds: ${e.message}")
        }
    }

    private fun generateNewObstacles() {
        val currentState = _oceanState.value
        val progress = currentState.distance / currentState.targetDistance

        // Dificultad progresiva basada en el progreso real del nivel
        val baseDifficulty = 1f + (progress * 0.8f) // 1.0 -> 1.8

        // updateGame has already rolled this tick's spawn chance, so an obstacle always follows.
        val generateObstacle = true

        if (generateObstacle) {
            // Distribución de tipos de obstáculos por fase
            val obstacleType = when {
                // Both range ends are inclusive, so exactly 0.3 goes to the first phase and
                // exactly 0.7 to the second.
                progress in 0f..0.3f -> {
                    // Primera fase: Principalmente olas
                    when (Random.nextInt(10)) {
                        in 0..6 -> 0  // 70% olas
                        in 7..8 -> 2  // 20% escombros
                        else -> 1     // 10% tiburones
                    }
                }
                progress in 0.3f..0.7f -> {
                    // Segunda fase: Mezcla equilibrada
                    when (Random.nextInt(10)) {
                        in 0..4 -> 0  // 50% olas
                        in 5..7 -> 1  // 30% tiburones
                        in 8..9 -> 2  // 20% escombros
                        else -> 3     // Ocasional tormenta
                    }
                }
                else -> {
                    // Tercera fase: Más desafiante pero no injusto
                    when (Random.nextInt(10)) {
                        in 0..3 -> 0  // 40% olas
                        in 4..6 -> 1  // 30% tiburones
                        in 7..8 -> 2  // 20% escombros
                        else -> 3     // 10% tormentas
                    }
                }
            }

            when (obstacleType) {
                0 -> generateBalancedWave(baseDifficulty)
                1 -> generateBalancedShark(baseDifficulty)
                2 -> generateBalancedDebris()
                3 -> generateBalancedStorm(baseDifficulty)
            }
        }
    }

    private fun generateBalancedWave(difficulty: Float) {
        val currentState = _oceanState.value
        if (currentState.waves.size < 8) { // Menos olas simultáneas
            val progress = currentState.distance / currentState.targetDistance

            // DEBUG: Ver el progreso real
            println("DEBUG generateBalancedWave: distance=${currentState.distance}, target=${currentState.targetDistance}, progress=${progress}")

            // Distribución de tipos de ola basada en el progreso
            val waveType = when {
                progress < 0.3f -> WaveType.NORMAL // Solo olas normales al inicio
                progress < 0.6f -> {
                    // Mezcla equilibrada en la segunda fase
                    when (Random.nextFloat()) {
                        in 0.0f..0.85f -> WaveType.NORMAL  // 85% normales
                        else -> WaveType.BIG                // 15% grandes
                    }
                }
                progress < 0.8f -> {
                    // Más grandes en la tercera fase
                    when (Random.nextFloat()) {
                        in 0.0f..0.7f -> WaveType.NORMAL   // 70% normales
                        else -> WaveType.BIG                // 30% grandes
                    }
                }
                else -> { // Última fase - EXTREMADAMENTE difícil
                    when (Random.nextFloat()) {
                        in 0.0f..0.5f -> WaveType.NORMAL    // 50% normales
                        in 0.5f..0.8f -> WaveType.BIG       // 30% grandes
                        else -> WaveType.TSUNAMI            // 20% tsunamis
                    }
                }
            }

            // DEBUG: Ver qué tipo se generó
            println("DEBUG: Generando ola tipo $waveType en progreso ${(progress * 100).toInt()}%")

            val wave = Wave(
                x = 900f,
                y = Random.nextFloat() * 250f + 100f,
                amplitude = when (waveType) {
                    WaveType.NORMAL -> Random.nextFloat() * 30f + 30f     // 30-60
                    WaveType.BIG -> Random.nextFloat() * 40f + 50f        // 50-90
                    WaveType.TSUNAMI -> Random.nextFloat() * 50f + 80f    // 80-130
                },
                speed = Random.nextFloat() * 2f + 2f + (difficulty * 0.5f), // 2-4 + bonus
                waveType = waveType
            )

            _oceanState.value = currentState.copy(
                waves = currentState.waves + wave
            )

            // Sonido de advertencia para tsunamis
            if (waveType == WaveType.TSUNAMI) {
                soundManager?.playWaveCrashSound()
            }
        }
    }

    private fun generateBalancedShark(difficulty: Float) {
        val currentState = _oceanState.value
        if (currentState.sharks.size < 4) { // Menos tiburones simultáneos
            val attackMode = Random.nextFloat() < (0.2f + difficulty * 0.1f) // 30-38%

            val shark = Shark(
                x = 900f,
                y = Random.nextFloat() * 200f + 150f,
                speed = Random.nextFloat() * 1.5f + 2f + (difficulty * 0.3f), // 2-3.5 + bonus
                isAttacking = attackMode,
                attackCooldown = if (attackMode) Random.nextInt(50) else 0
            )

            _oceanState.value = currentState.copy(
                sharks = currentState.sharks + shark
            )

            // Sonido de amenaza para tiburones atacantes
            if (attackMode) {
                viewModelScope.launch {
                    delay(500)
                    soundManager?.playSharkThreatSound()
                }
            }
        }
    }

    private fun generateBalancedDebris() {
        val currentState = _oceanState.value
        if (currentState.debris.size < 6) { // Más escombros permitidos
            // This picks uniformly among all DebrisType entries, so BARREL, the heaviest hit, can
            // appear here though not in the starting set.
            val debrisTypes = DebrisType.values()
            val debris = Debris(
                x = 900f,
                y = Random.nextFloat() * 200f + 150f,
                debrisType = debrisTypes[Random.nextInt(debrisTypes.size)],
                rotation = Random.nextFloat() * 360f
            )

            _oceanState.value = currentState.copy(
                debris = currentState.debris + debris
            )
        }
    }

    private fun generateBalancedStorm(difficulty: Float) {
        val currentState = _oceanState.value

        // Solo generar tormenta si no hay otra activa
        val hasActiveStorm = currentState.storms.any { it.isActive }
        if (!hasActiveStorm) {
            val storm = Storm(
                x = 900f,
                y = Random.nextFloat() * 100f + 50f,
                intensity = Random.nextFloat() * 0.4f + 0.4f + (difficulty * 0.2f), // 0.4-0.8 + bonus
                duration = Random.nextInt(200) + 150 + (difficulty * 50).toInt(), // 150-349 + bonus
                isActive = true
            )

            _oceanState.value = currentState.copy(
                storms = currentState.storms + storm
            )

            // Sonidos de tormenta épica
            if (storm.intensity > 0.6f) {
                soundManager?.playStormSound()

                if (storm.intensity > 0.8f) {
                    viewModelScope.launch {
                        delay(1000)
                        soundManager?.playLightningSound()
                    }
                }
            }
        }
    }

    fun moveUp() {
        val currentState = _oceanState.value
        // Y is clamped to 50..350 in 20-unit steps. From 200, the eighth press up stops at 50
        // instead of 40.
        val newY = (currentState.balsaY - 20f).coerceAtLeast(50f)
        _oceanState.value = currentState.copy(balsaY = newY)

        // Sonido de navegación hacia arriba
        playNavigationSound("up")
    }

    fun moveDown() {
        val currentState = _oceanState.value
        val newY = (currentState.balsaY + 20f).coerceAtMost(350f)
        _oceanState.value = currentState.copy(balsaY = newY)

        // Sonido de navegación hacia abajo
        playNavigationSound("down")
    }

    fun increaseSpeed() {
        val currentState = _oceanState.value
        // Speeding up needs at least 5 energy but spends only 2. At 5 or 6, one more press works,
        // then the button does nothing until energy recovers. Speed is capped at 8.
        if (currentState.resources.energia >= 5) {
            val newSpeed = (currentState.currentSpeed + 1f).coerceAtMost(8f)
            val newEnergy = (currentState.resources.energia - 2).coerceAtLeast(0)

            _oceanState.value = currentState.copy(
                currentSpeed = newSpeed,
                resources = currentState.resources.copy(energia = newEnergy)
            )

            // Sonido de aceleración
            playSpeedChangeSound(newSpeed)
        }
    }

    fun decreaseSpeed() {
        val currentState = _oceanState.value
        val newSpeed = (currentState.currentSpeed - 1f).coerceAtLeast(1f)
        _oceanState.value = currentState.copy(currentSpeed = newSpeed)

        // Sonido de desaceleración
        playSpeedChangeSound(newSpeed)
    }

    private fun playNavigationSound(direction: String) {
        // Moves inside the 500 ms window still move the raft; only the sound is dropped.
        // currentTimeMillis is wall-clock time, so a clock change shifts the window.
        val currentTime = System.currentTimeMillis()
        // Evitar spam de sonidos (máximo uno cada 500ms)
        if (currentTime - lastMovementTime > 500) {
            lastMovementTime = currentTime

            // The state is captured before launching, so the cue reflects the moment of the move.
            // The branches are exclusive: the direction sound plays only when speed is at most 6
            // and energy at least 30.
            val state = _oceanState.value
            viewModelScope.launch {
                soundManager?.let { sm ->
                    // Sonido base de remada
                    sm.playStepSound()

                    // Sonidos contextuales según situación
                    when {
                        state.currentSpeed > 6f -> sm.playCollectWaterSound() // Remando fuerte
                        state.resources.energia < 30 -> sm.playDetectionSound() // Energía baja
                        direction == "up" -> {
                            // Navegando hacia mar abierto
                            delay(200)
                            sm.playWaveCrashSound()
                        }
                        direction == "down" -> {
                            // Navegando hacia costa
                            delay(200)
                            sm.playCollectSound()
                        }
                    }
                }
            }
        }
    }

    private fun playSpeedChangeSound(newSpeed: Float) {
        viewModelScope.launch {
            soundManager?.let { sm ->
                when {
                    // With whole-number speeds, 7 and 8 play step plus lightning, 5 and 6 play
                    // step only, 3 and 4 play nothing, and 1 and 2 play the detection cue.
                    newSpeed > 6f -> {
                        sm.playStepSound()
                        delay(100)
                        sm.playLightningSound() // Efecto de velocidad
                    }
                    newSpeed > 4f -> sm.playStepSound()
                    newSpeed <= 2f -> sm.playDetectionSound() // Muy lento
                }
            }
        }
    }

    fun consumeFood() {
        val currentState = _oceanState.value
        // With no food left the call does nothing, sound included. Example: energy 75 plus 40 is
        // capped at 100.
        if (currentState.resources.comida > 0) {
            val newFood = currentState.resources.comida - 1
            val newEnergy = (currentState.resources.energia + 40).coerceAtMost(100)

            _oceanState.value = currentState.copy(
                resources = currentState.resources.copy(
                    comida = newFood,
                    energia = newEnergy
                )
            )

            // Sonido de consumir comida
            playConsumptionSound("food")
        }
    }

    fun consumeWater() {
        val currentState = _oceanState.value
        if (currentState.resources.agua > 0) {
            val newWater = currentState.resources.agua - 1
            val newEnergy = (currentState.resources.energia + 35).coerceAtMost(100)

            _oceanState.value = currentState.copy(
                resources = currentState.resources.copy(
                    agua = newWater,
                    energia = newEnergy
                )
            )

            // Sonido de beber agua
            playConsumptionSound("water")
        }
    }

    private fun playConsumptionSound(type: String) {
        viewModelScope.launch {
            soundManager?.let { sm ->
                when (type) {
                    "food" -> {
                        sm.playCollectWaterSound()   // Sonido de agua/líquido
                        delay(100)
                        sm.playCollectSound()        // Sonido de coleccionar
                    }
                    "water" -> {
                        sm.playCollectWaterSound()   // Sonido de agua corriendo
                        delay(200)
                        sm.playDetectionSound()      // Sonido de bienestar
                    }
                }
            }
        }
    }

    /**
     * Obstacles are not removed on contact, so each one hits again on every tick while the
     * rectangles overlap. Example: with the raft at x 100, a wave (80 wide) overlaps horizontally
     * while its x is between 10 and 190. At speed 3 that is about 60 ticks, or 120 health for a
     * NORMAL wave that stays level with the raft.
     */
    private fun checkCollisions() {
        val currentState = _oceanState.value
        val balsaRect = Rect(
            left = currentState.balsaX - 50f,
            top = currentState.balsaY - 30f,
            right = currentState.balsaX + 50f,
            bottom = currentState.balsaY + 30f
        )

        // Verificar colisiones con olas
        currentState.waves.forEach { wave ->
            val waveRect = Rect(
                left = wave.x - 40f,
                top = wave.y - 30f,
                right = wave.x + 40f,
                bottom = wave.y + 30f
            )

            if (isColliding(balsaRect, waveRect)) {
                handleWaveCollision(wave)
            }
        }

        // Verificar colisiones con tiburones
        currentState.sharks.forEach { shark ->
            val sharkRect = Rect(
                left = shark.x - 30f,
                top = shark.y - 15f,
                right = shark.x + 30f,
                bottom = shark.y + 15f
            )

            // Only attacking sharks do harm; a passive shark passes the raft with no effect.
            // attackCooldown is not read here.
            if (isColliding(balsaRect, sharkRect)) {
                if (shark.isAttacking) {
                    handleSharkEncounter(shark)
                }
            }
        }

        // Verificar colisiones con escombros
        currentState.debris.forEach { debris ->
            val debrisRect = Rect(
                left = debris.x - 20f,
                top = debris.y - 20f,
                right = debris.x + 20f,
                bottom = debris.y + 20f
            )

            if (isColliding(balsaRect, debrisRect)) {
                handleDebrisCollision(debris)
            }
        }

        // Verificar daño por tormentas
        currentState.storms.forEach { storm ->
            if (storm.isActive) {
                val stormRect = Rect(
                    left = storm.x - 100f,
                    top = storm.y - 60f,
                    right = storm.x + 100f,
                    bottom = storm.y + 60f
                )

                if (isColliding(balsaRect, stormRect)) {
                    handleStormDamage(storm)
                }
            }
        }
    }

    /**
     * The comparisons are strict, so rectangles that only share an edge do not collide.
     */
    private fun isColliding(rect1: Rect, rect2: Rect): Boolean {
        return rect1.left < rect2.right &&
                rect1.right > rect2.left &&
                rect1.top < rect2.bottom &&
                rect1.bottom > rect2.top
    }

    fun handleWaveCollision(wave: Wave) {
        val currentState = _oceanState.value

        // Daño según el tipo de ola
        val damage = when (wave.waveType) {
            WaveType.NORMAL -> 2
            WaveType.BIG -> 5
            WaveType.TSUNAMI -> 12
        }

        val newHealth = (currentState.balsaHealth - damage).coerceAtLeast(0)
        // Integer division: NORMAL costs 0 energy, BIG 1 and TSUNAMI 4.
        val newEnergy = (currentState.resources.energia - (damage / 3)).coerceAtLeast(0)

        _oceanState.value = currentState.copy(
            balsaHealth = newHealth,
            resources = currentState.resources.copy(energia = newEnergy)
        )

        // Sonido de colisión con ola
        playWaveCollisionSound(wave.waveType)
    }

    private fun playWaveCollisionSound(waveType: WaveType) {
        viewModelScope.launch {
            soundManager?.let { sm ->
                when (waveType) {
                    WaveType.NORMAL -> {
                        sm.playWaveCrashSound()
                        delay(200)
                        sm.playCollectWaterSound() // Salpicadura
                    }
                    WaveType.BIG -> {
                        sm.playWaveCrashSound()
                        delay(150)
                        sm.playStepSound() // Impacto
                        delay(300)
                        sm.playCollectWaterSound() // Salpicadura fuerte
                    }
                    WaveType.TSUNAMI -> {
                        sm.playStormSound()
                        delay(100)
                        sm.playWaveCrashSound()
                        delay(100)
                        sm.playStepSound() // Impacto devastador
                        delay(200)
                        sm.playDetectionSound() // Alerta de daño grave
                    }
                }
            }
        }
    }

    fun handleSharkEncounter(shark: Shark) {
        val currentState = _oceanState.value
        val damage = 8
        val newHealth = (currentState.balsaHealth - damage).coerceAtLeast(0)
        val newEnergy = (currentState.resources.energia - 5).coerceAtLeast(0)

        _oceanState.value = currentState.copy(
            balsaHealth = newHealth,
            resources = currentState.resources.copy(energia = newEnergy)
        )

        // Secuencia de sonidos de ataque
        playSharkAttackSequence()
    }

    // Secuencia de sonidos de ataque de tiburón
    private fun playSharkAttackSequence() {
        viewModelScope.launch {
            soundManager?.playSharkThreatSound()
            delay(500)

            // Impacto de la ola
            soundManager?.playWaveCrashSound()
            delay(800)

            // Alerta final de daño
            soundManager?.playDetectionSound()
        }
    }

    fun handleDebrisCollision(debris: Debris) {
        val currentState = _oceanState.value
        val damage = when (debris.debrisType) {
            DebrisType.WOOD_PLANK -> 3
            DebrisType.PLASTIC_BOTTLE -> 1
            DebrisType.ROPE -> 2
            DebrisType.BARREL -> 5
        }

        val newHealth = (currentState.balsaHealth - damage).coerceAtLeast(0)

        _oceanState.value = currentState.copy(balsaHealth = newHealth)

        // Sonido de impacto con el escombro
        viewModelScope.launch {
            soundManager?.playWaveCrashSound()
            delay(200)
            soundManager?.playDetectionSound()
        }
    }

    fun handleStormDamage(storm: Storm) {
        val currentState = _oceanState.value
        // The rate is truncated to an integer and applied on every tick of overlap. Example:
        // intensity 0.8 gives 4 health and 2 energy per tick, 40 health per second. Below about
        // 0.17 it does no damage.
        val damageRate = (storm.intensity * 6).toInt() // Daño por actualización

        val newHealth = (currentState.balsaHealth - damageRate).coerceAtLeast(0)
        val newEnergy = (currentState.resources.energia - damageRate / 2).coerceAtLeast(0)

        _oceanState.value = currentState.copy(
            balsaHealth = newHealth,
            resources = currentState.resources.copy(energia = newEnergy)
        )

        // This runs on every tick inside the storm, so a new sound sequence starts ten times a
        // second.
        playStormDamageSequence(storm.intensity)

        // Sonido extra para tormentas intensas
        if (storm.intensity > 0.7f) {
            soundManager?.playStormSound()
        }
    }

    private fun playStormDamageSequence(intensity: Float) {
        viewModelScope.launch {
            soundManager?.let { sm ->
                when {
                    intensity > 0.9f -> {
                        // Tormenta devastadora
                        sm.playStormSound()
                        delay(300)
                        sm.playLightningSound()
                        delay(200)
                        sm.playWaveCrashSound()
                        delay(400)
                        sm.playStepSound() // Lucha por sobrevivir
                        delay(500)
                        sm.playDetectionSound() // Advertencia crítica
                    }
                    intensity > 0.7f -> {
                        // Tormenta fuerte
                        sm.playStormSound()
                        delay(250)
                        sm.playLightningSound()
                        delay(300)
                        sm.playWaveCrashSound()
                        delay(400)
                        sm.playDetectionSound() // Daño moderado
                    }
                    intensity > 0.4f -> {
                        // Tormenta moderada
                        sm.playStormSound()
                        delay(300)
                        sm.playWaveCrashSound()
                        delay(300)
                        sm.playDetectionSound() // Daño leve
                    }
                    else -> {
                        // Tormenta ligera
                        sm.playStormSound()
                        delay(500)
                        sm.playWaveCrashSound()
                    }
                }
            }
        }
    }

    private fun checkGameOverConditions() {
        val currentState = _oceanState.value

        if (!currentState.isGameActive) return

        // SOLO verificar estas condiciones críticas
        val isGameOver = when {
            // 1. Balsa destruida
            currentState.balsaHealth <= 0 -> {
                gameOverReasonText = when {
                    // The checks run in this order, so an active strong storm is named even when
                    // an attacking shark or a tsunami is also present.
                    currentState.storms.any { it.isActive && it.intensity > 0.7f } ->
                        "La balsa fue destruida por una tormenta feroz..."
                    currentState.sharks.any { it.isAttacking } ->
                        "Los tiburones destrozaron la balsa de El Chacho..."
                    currentState.waves.any { it.waveType == WaveType.TSUNAMI } ->
                        "Un tsunami gigante hundió la balsa..."
                    else -> "La balsa se desintegró en el océano..."
                }
                true
            }

            // 2. Sin energía
            currentState.resources.energia <= 0 -> {
                gameOverReasonText = when {
                    currentState.resources.agua <= 0 && currentState.resources.comida <= 0 ->
                        "Sin agua ni comida, El Chacho perdió toda su energía..."
                    currentState.resources.agua <= 0 ->
                        "La sed agotó todas las fuerzas de El Chacho..."
                    currentState.resources.comida <= 0 ->
                        "El hambre debilitó tanto a El Chacho que no pudo continuar..."
                    else -> "El Chacho se quedó sin energía para seguir remando..."
                }
                true
            }

            // 3. Recursos agotados SOLO si la situación es crítica
            currentState.resources.agua <= 0 &&
                    currentState.resources.comida <= 0 &&
                    currentState.resources.energia <= 15 -> {
                // This case is reached only with energy 1 to 15, since 0 or less is caught above.
                // Given the gate in updateGame, health is then 1 to 10.
                gameOverReasonText = "Sin provisiones y desvanecido, El Chacho se perdió en el océano..."
                true
            }

            else -> false
        }

        if (isGameOver && gameOverJob?.isActive != true) {
            gameOverJob = viewModelScope.launch {
                delay(800) // Pausa antes de terminar la partida
                gameOver()
            }
        }
    }

    private fun gameOver() {
        playGameOverSequence()

        _oceanState.value = _oceanState.value.copy(isGameActive = false)
        // Clearing isGameRunning lets the game loop and the ambient loop end at their next check.
        isGameRunning = false
    }

    private fun playGameOverSequence() {
        viewModelScope.launch {
            // Parar sonidos en curso, incluida la música de fondo
            soundManager?.stopStormSound()
            soundManager?.stopDangerAlertSound()
            soundManager?.stopBackgroundMusic()

            // Sonido de fallo crítico
            delay(500)
            soundManager?.playGameOverSound()

            // Secuencia dramática según el tipo de fallo
            delay(1200)

            when {
                // The sound branch is chosen by words in the game-over text, so editing those
                // messages changes which sequence plays. Example: "La sed agotó..." contains
                // neither "energía" nor "agua" and falls to the generic branch, while "Sin agua ni
                // comida..." takes the resource branch.
                gameOverReasonText.contains("tormenta") || gameOverReasonText.contains("tsunami") -> {
                    // Fallo por tormenta
                    soundManager?.playLightningSound()
                    delay(600)
                    soundManager?.playWaveCrashSound()
                }
                gameOverReasonText.contains("tiburones") -> {
                    // Fallo por tiburones
                    soundManager?.playSharkThreatSound()
                    delay(800)
                    soundManager?.playWaveCrashSound()
                }
                gameOverReasonText.contains("energía") || gameOverReasonText.contains("agua") -> {
                    // Fallo por recursos
                    soundManager?.playDetectionSound()
                    delay(600)
                    soundManager?.playDetectionSound()
                }
                else -> {
                    // Fallo genérico
                    soundManager?.playWaveCrashSound()
                }
            }

            // Sonido de finalización
            delay(1000)
            soundManager?.playWaveCrashSound()
        }
    }

    fun getFinalStats(): String {
        val state = _oceanState.value
        return buildString {
            appendLine("Distancia navegada: ${state.distance.toInt()}m")
            appendLine("Progreso: ${(state.distance / state.targetDistance * 100).toInt()}%")
            appendLine("Energía final: ${state.resources.energia}%")
            appendLine("Salud de balsa: ${state.balsaHealth}%")
            appendLine("Recursos: ${state.resources.agua} agua, ${state.resources.comida} comida")
        }
    }

    // Información de depuración del progreso
    fun getProgressDebug(): String {
        val state = _oceanState.value
        val progress = (state.distance / state.targetDistance * 100).toInt()
        val showDialog = _showTransitionDialog.value
        val isComplete = _isLevelComplete.value


        return "Progreso: $progress% - Dialog: $showDialog - Complete: $isComplete"
    }


    /**
     * gameTime is kept, because initializeOcean copies from the current state, and isLevelComplete
     * is left as it is. resetOceanLevel clears both.
     */
    fun restartGame() {
        isGameRunning = false
        soundManager?.stopStormSound()

        // Reset de variables
        gameOverReasonText = ""
        _showTransitionDialog.value = false
        _transitionMessage.value = ""

        initializeOcean()
        startGameLoop()
    }

    fun resetOceanLevel() {
        // Replacing the whole state with defaults first is what resets gameTime, which
        // initializeOcean would otherwise carry over.
        _oceanState.value = OceanState()
        _isLevelComplete.value = false
        _showTransitionDialog.value = false
        _transitionMessage.value = ""
        gameOverReasonText = ""
        isGameRunning = false
        initializeOcean()
        // Ends the previous run (its loop, ambient sounds and any pending game over) without
        // starting another: the menu resets here too, and OceanScreen starts the run on arrival.
        viewModelScope.coroutineContext.cancelChildren()
    }

    // Cleanup cuando el ViewModel se destruye
    override fun onCleared() {
        super.onCleared()
        println("DEBUG OceanViewModel: onCleared() - ViewModel siendo destruido")

        // CANCELAR TODO INMEDIATAMENTE
        forceStopAllSounds()

        // Limpieza adicional del soundManager
        soundManager?.stopStormSound()
        soundManager?.stopBackgroundMusic()
        soundManager?.stopAllSounds()

        // Liberar la referencia
        soundManager = null

        println("DEBUG OceanViewModel: onCleared() completado")
    }

}
