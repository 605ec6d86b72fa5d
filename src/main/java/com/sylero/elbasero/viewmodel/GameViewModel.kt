/*
 * Runs a top-down stealth game in which five StateFlows hold the game state, player, patrols,
 * resource items and the CDR, and every change replaces a value. Input arrives through movePlayer,
 * which moves and clamps the player, collects nearby items and then runs checkDetection. Once
 * startGame has run, a coroutine loop every 100 ms advances patrols and game time and also runs
 * checkDetection. checkDetection raises or lowers the detection level from patrols in range, picks
 * alert sounds, ends the game at 100 and drives the CDR through activation, reinforcement calls
 * and cooldown expiry. hackCDR starts a three-second suspend sequence that can switch the CDR off,
 * and the get methods format the current state for display.
 */
package com.sylero.elbasero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylero.elbasero.R
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.Direction
import com.sylero.elbasero.model.GameObject
import com.sylero.elbasero.model.GameState
import com.sylero.elbasero.model.Player
import com.sylero.elbasero.model.Police
import com.sylero.elbasero.model.ResourceItem
import com.sylero.elbasero.model.ResourceType
import com.sylero.elbasero.utils.ScoreManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random

class GameViewModel : ViewModel() {

    private val _gameState = MutableStateFlow(GameState())
    val gameState: StateFlow<GameState> = _gameState.asStateFlow()

    private val _player = MutableStateFlow(Player())
    val player: StateFlow<Player> = _player.asStateFlow()

    private val _policeList = MutableStateFlow<List<Police>>(emptyList())
    val policeList: StateFlow<List<Police>> = _policeList.asStateFlow()

    private val _resourceItems = MutableStateFlow<List<ResourceItem>>(emptyList())
    val resourceItems: StateFlow<List<ResourceItem>> = _resourceItems.asStateFlow()

    /**
     * Starts null, but initializeLevel1 in init fills it and nothing shown sets it back to null,
     * so after construction the `?: return` exits in the CDR methods are not reached.
     */
    private val _cdr = MutableStateFlow<CDR?>(null)
    val cdr: StateFlow<CDR?> = _cdr.asStateFlow()

    /**
     * Every sound call goes through ?. so a null manager only silences audio; init takes the
     * singleton and setSoundManager can replace it.
     */
    private var soundManager: SoundManager? = null
    /**
     * Wall-clock time of the last step-sound attempt in movePlayer; 0 lets the first move play at
     * once, and resetGame clears it again.
     */
    private var lastMovementTime = 0L
    private var lastPoliceSpawnTime = 0L
    private var policeReinforcements = 0
    /**
     * Kept so startGameLoop can cancel an earlier loop before launching a new one.
     */
    private var gameLoopJob: Job? = null


    /**
     * Immutable CDR state, replaced through copy on _cdr. activationTime and cooldownEndTime are
     * System.currentTimeMillis() values. isBeingHacked and isOnCooldown both block activation in
     * checkDetection, and another hack in hackCDR.
     */
    data class CDR(
        val x: Float,
        val y: Float,
        val detectionRadius: Float = 120f,
        val isActivated: Boolean = false,
        val hasCalledPolice: Boolean = false,
        val activationTime: Long = 0L,
        val isBeingHacked: Boolean = false,
        val isOnCooldown: Boolean = false,
        val cooldownEndTime: Long = 0L
    )

    private var lastDetectionLevel = 0
    /**
     * Tracks whether the danger alert is on, so startDangerAlert and stopDangerAlert call the
     * sound manager only on an actual change; pauseGame, resetGame and onCleared all switch it
     * off.
     */
    private var isPlayingDangerAlert = false

    init {
        // Level 1 is laid out at construction, so the flows hold positions before startGame is
        // ever called.
        initializeLevel1()
        // Obtener SoundManager singleton
        soundManager = SoundManager.getInstance()
    }

    fun setSoundManager(soundManager: SoundManager) {
        this.soundManager = soundManager
    }

    /**
     * Another level-one layout with the CDR at 300,420; it sets the same four flows as
     * initializeLevel1 and leaves the game state alone.
     */
    private fun initializeLevel1Old() {
        // Zona residencial
        val policePosition1 = Police(
            x = 400f, y = 120f,
            patrolRoute = listOf(
                Pair(400f, 120f), Pair(520f, 120f),
                Pair(520f, 220f), Pair(400f, 220f), Pair(400f, 120f)
            ),
            speed = 2.5f,
            detectionRadius = 90f
        )

        // Zona comercial
        val policePosition2 = Police(
            x = 150f, y = 300f,
            patrolRoute = listOf(
                Pair(150f, 300f), Pair(250f, 300f),
                Pair(250f, 400f), Pair(150f, 400f), Pair(150f, 300f)
            ),
            speed = 2.0f,
            detectionRadius = 85f
        )

        // Zona muy vigilada
        val policePosition3 = Police(
            x = 300f, y = 200f,
            patrolRoute = listOf(
                Pair(300f, 200f), Pair(380f, 200f),
                Pair(380f, 280f), Pair(300f, 280f), Pair(300f, 200f)
            ),
            speed = 1.8f,
            detectionRadius = 100f
        )

        val initialPoliceList = listOf(policePosition1, policePosition2, policePosition3)


        val initialResources = listOf(
            ResourceItem(100f, 100f, ResourceType.MADERA),
            ResourceItem(120f, 250f, ResourceType.AGUA),
            ResourceItem(450f, 180f, ResourceType.CUERDA),
            ResourceItem(480f, 350f, ResourceType.COMIDA),
            ResourceItem(200f, 150f, ResourceType.MADERA),
            ResourceItem(350f, 380f, ResourceType.CUERDA)
        )

        val initialCDR = CDR(300f, 420f, detectionRadius = 120f)

        _cdr.value = initialCDR
        _policeList.value = initialPoliceList
        _resourceItems.value = initialResources
        _player.value = Player(x = 80f, y = 80f, speed = 6f)
    }


    /**
     * Only flips the flags and sets level 1; detection, score, counts and time stay as they are,
     * so a clean run after an earlier one needs resetGame first.
     */
    fun startGame() {
        _gameState.value = _gameState.value.copy(
            isGameActive = true,
            isGamePaused = false,
            currentLevel = 1
        )

        soundManager?.startBackgroundMusic(null, R.raw.nostalgiahabanera)
        // startGameLoop cancels any earlier loop, so calling startGame twice still leaves one loop
        // running.
        startGameLoop()
    }

    /**
     * The loop keeps ticking but skips its updates while paused, and movePlayer returns at once,
     * so game time and patrols freeze.
     */
    fun pauseGame() {
        _gameState.value = _gameState.value.copy(isGamePaused = true)
        soundManager?.pauseBackgroundMusic()
        stopDangerAlert()
    }

    /**
     * The danger alert stopped by pauseGame is not restarted here; it returns only when
     * handleDetectionAudio starts it on a later threshold.
     */
    fun resumeGame() {
        _gameState.value = _gameState.value.copy(isGamePaused = false)
        soundManager?.resumeBackgroundMusic()
    }

    /**
     * One call moves one speed step along one axis, with y growing southward: the level-1 player
     * at 80,80 with speed 6 moving NORTH lands at 80,74. Calls are ignored unless the game is
     * active and unpaused.
     */
    fun movePlayer(direction: Direction) {
        if (!_gameState.value.isGameActive || _gameState.value.isGamePaused) return

        val currentPlayer = _player.value
        val speed = currentPlayer.speed

        val newPlayer = when (direction) {
            Direction.NORTH -> currentPlayer.copy(y = currentPlayer.y - speed, direction = direction, isMoving = true)
            Direction.SOUTH -> currentPlayer.copy(y = currentPlayer.y + speed, direction = direction, isMoving = true)
            Direction.EAST -> currentPlayer.copy(x = currentPlayer.x + speed, direction = direction, isMoving = true)
            Direction.WEST -> currentPlayer.copy(x = currentPlayer.x - speed, direction = direction, isMoving = true)
        }

        // Clamping happens before the collision and detection checks, so both use the position the
        // player actually ends at.
        _player.value = validatePosition(newPlayer)

        // Sonido de pasos, como mucho cada 400 ms
        val currentTime = System.currentTimeMillis()
        // Strictly more than 400 ms must pass; calls in between still move the player but play no
        // step.
        if (currentTime - lastMovementTime > 400) {
            // Louder steps at low detection, quieter as it rises: a level of 40 gives 0.2, and
            // anything above 75 gives 0.05.
            val detectionVolume = when {
                _gameState.value.detectionLevel in 0..25 -> 0.3f
                _gameState.value.detectionLevel in 26..50 -> 0.2f
                _gameState.value.detectionLevel in 51..75 -> 0.1f
                else -> 0.05f
            }
            playMovementSound(detectionVolume)
            lastMovementTime = currentTime
        }

        // checkDetection then sees isMoving as true from the copy above, so each move uses the 1.5
        // multiplier until stopPlayerMovement clears it.
        checkCollisions()
        checkDetection()
    }

    /**
     * Each choice has a one-third chance; the step sound at the given volume plays for choice 0
     * and for 70% of choice 2, about 57% of calls in all, while choice 1 plays the collect sound
     * without the volume argument.
     */
    private fun playMovementSound(volume: Float) {
        // Alterna entre diferentes sonidos para que no sea repetitivo
        when (Random.nextInt(3)) {
            0 -> soundManager?.playStepSound(volume)
            1 -> soundManager?.playCollectSound()
            2 -> if (Random.nextFloat() < 0.7f) soundManager?.playStepSound(volume)
        }
    }

    /**
     * With isMoving false, detection checks from the loop use the 0.8 multiplier instead of 1.5.
     */
    fun stopPlayerMovement() {
        _player.value = _player.value.copy(isMoving = false)
    }

    /**
     * Keeps the player inside 50..550 horizontally and 50..450 vertically; x 553 becomes 550, and
     * an axis already inside is left as is.
     */
    private fun validatePosition(player: Player): Player {
        // Límites del área de juego
        val minX = 50f
        val maxX = 550f
        val minY = 50f
        val maxY = 450f

        return player.copy(
            x = player.x.coerceIn(minX, maxX),
            y = player.y.coerceIn(minY, maxY)
        )
    }

    /**
     * Every uncollected item within 100 units is collected in the same pass, so one move can pick
     * up several; collected items stay in the list with the flag set rather than being removed.
     */
    private fun checkCollisions() {
        val currentPlayer = _player.value
        val currentResources = _resourceItems.value

        val updatedResources = currentResources.map { resource ->
            if (!resource.isCollected && isColliding(currentPlayer, resource)) {
                // Sonidos específicos por tipo de recurso
                playResourceCollectionSound(resource.type)

                // collectResource updates counts and score in the game state, and may mark the
                // level complete, before this pass has written the item list back.
                collectResource(resource.type)
                resource.copy(isCollected = true)
            } else {
                resource
            }
        }

        _resourceItems.value = updatedResources
    }

    // Sonidos específicos por recurso recolectado
    private fun playResourceCollectionSound(resourceType: ResourceType) {
        // The second sound of each pair plays from a launched coroutine after 150 to 300 ms, so
        // this returns at once and collection is not held up.
        when (resourceType) {
            ResourceType.MADERA -> {
                soundManager?.playCollectSound()
                viewModelScope.launch {
                    delay(200)
                    soundManager?.playStepSound()
                }
            }
            ResourceType.CUERDA -> {
                soundManager?.playCollectSound()
            }
            ResourceType.COMIDA -> {
                soundManager?.playCollectWaterSound()
                viewModelScope.launch {
                    delay(300)
                    soundManager?.playCollectSound()
                }
            }
            ResourceType.AGUA -> {
                // Doble chapoteo
                soundManager?.playCollectWaterSound()
                viewModelScope.launch {
                    delay(150)
                    soundManager?.playCollectWaterSound()
                }
            }
        }
    }

    /**
     * Same patrol scoring and audio as checkDetection, but its CDR part activates and calls
     * reinforcements without checking cooldown or an ongoing hack, and it never clears a cooldown.
     */
    private fun checkDetectionOld() {
        val currentPlayer = _player.value
        val currentPoliceList = _policeList.value
        val currentCdr = _cdr.value

        var totalDetectionIncrease = 0
        var isDetected = false
        var closestDistance = Float.MAX_VALUE
        var policeNearby = 0

        // Detección por policías
        for (police in currentPoliceList) {
            val distance = calculateDistance(
                currentPlayer.x, currentPlayer.y,
                police.x, police.y
            )

            if (distance <= police.detectionRadius) {
                isDetected = true
                policeNearby++
                closestDistance = min(closestDistance, distance)

                val proximityFactor = when {
                    distance < police.detectionRadius * 0.3f -> 12
                    distance < police.detectionRadius * 0.6f -> 8
                    else -> 4
                }

                val movementMultiplier = if (currentPlayer.isMoving) 1.5f else 0.8f
                totalDetectionIncrease += (proximityFactor * movementMultiplier).toInt()
            }
        }

        // Aplicar cambios de detección
        val currentDetection = _gameState.value.detectionLevel
        val newDetectionLevel = if (isDetected) {
            (currentDetection + totalDetectionIncrease).coerceAtMost(100)
        } else {
            (currentDetection - 2).coerceAtLeast(0)
        }

        // Sonidos de alerta según nivel de detección
        handleDetectionAudio(currentDetection, newDetectionLevel, policeNearby, closestDistance)

        _gameState.value = _gameState.value.copy(detectionLevel = newDetectionLevel)
        lastDetectionLevel = newDetectionLevel

        if (newDetectionLevel >= 100) {
            gameOver("¡El Chacho fue detectado por la policía!")
        }

        // Mecánica CDR
        if (currentCdr != null) {
            val cdrDistance = calculateDistance(
                currentPlayer.x, currentPlayer.y,
                currentCdr.x, currentCdr.y
            )

            if (cdrDistance <= currentCdr.detectionRadius && !currentCdr.isActivated) {
                activateCDR()
            }

            if (currentCdr.isActivated && !currentCdr.hasCalledPolice) {
                val timeActive = System.currentTimeMillis() - currentCdr.activationTime
                if (timeActive > 2000) {
                    callPoliceReinforcements()
                }
            }
        }
    }

    /**
     * The stored activationTime starts the count that checkDetection compares with 2000 ms before
     * calling reinforcements.
     */
    private fun activateCDR() {
        val currentCdr = _cdr.value ?: return

        _cdr.value = currentCdr.copy(
            isActivated = true,
            activationTime = System.currentTimeMillis()
        )

        // Alerta: CDR activado
        soundManager?.playDetectionSound()

        viewModelScope.launch {
            delay(500)
        }
    }

    /**
     * hasCalledPolice is set before the spawn, so later checks add no more patrols until
     * completeHacking clears it.
     */
    private fun callPoliceReinforcements() {
        val currentCdr = _cdr.value ?: return

        _cdr.value = currentCdr.copy(hasCalledPolice = true)

        // Señal de llamada a refuerzos policiales
        soundManager?.playDangerAlertSound()

        spawnPoliceReinforcements()
        policeReinforcements++
        lastPoliceSpawnTime = System.currentTimeMillis()
    }

    /**
     * The two faster patrols, speed 3.5 and radius 120, are appended at the end of the list;
     * removePoliceReinforcements takes patrols from the end, so it relies on this order.
     */
    private fun spawnPoliceReinforcements() {
        val currentPoliceList = _policeList.value.toMutableList()

        val reinforcement1 = Police(
            x = 50f, y = 50f,
            patrolRoute = listOf(
                Pair(50f, 50f), Pair(300f, 100f), Pair(550f, 200f),
                Pair(300f, 300f), Pair(50f, 50f)
            ),
            speed = 3.5f,
            detectionRadius = 120f
        )

        val reinforcement2 = Police(
            x = 550f, y = 450f,
            patrolRoute = listOf(
                Pair(550f, 450f), Pair(300f, 400f), Pair(100f, 300f),
                Pair(400f, 200f), Pair(550f, 450f)
            ),
            speed = 3.5f,
            detectionRadius = 120f
        )

        currentPoliceList.add(reinforcement1)
        currentPoliceList.add(reinforcement2)
        _policeList.value = currentPoliceList
    }

    /**
     * The threshold branches form one else-if chain, so at most one of them fires per call, and a
     * jump across several thresholds plays only the first match. Example: going from 20 to 55 with
     * a patrol near fires the 25% branch; on the next call the old level is already 55, so the 50%
     * branch and its danger alert are skipped, and the alert starts only from the 90% branch.
     */
    private fun handleDetectionAudio(
        oldLevel: Int,
        newLevel: Int,
        policeNearby: Int,
        closestDistance: Float
    ) {
        // Primera alerta: 25%
        if (oldLevel < 25 && newLevel >= 25 && policeNearby > 0) {
            soundManager?.playDetectionSound()
        }

        // Segunda alerta: 50%
        else if (oldLevel < 50 && newLevel >= 50) {
            soundManager?.playDetectionSound()
            startDangerAlert()
        }

        // Tercera alerta: 75%
        else if (oldLevel < 75 && newLevel >= 75) {
            soundManager?.playDetectionSound()
            // Doble alerta para indicar urgencia
            viewModelScope.launch {
                // The two extra alerts follow at 200 and 400 ms after the first one.
                repeat(2) {
                    delay(200)
                    soundManager?.playDetectionSound()
                }
            }
        }

        // Alarma crítica: 90% o más
        else if (newLevel >= 90 && !isPlayingDangerAlert) {
            // Reached only when no crossing branch above matched; it is tried on every call while
            // the level stays at 90 or more, and the flag keeps the sound from restarting.
            startDangerAlert()
        }

        // Alivio: detección baja después de estar alta
        // Detection falls 2 a check, so the drop is caught as it crosses 10.
        else if (oldLevel > 10 && newLevel <= 10) {
            stopDangerAlert()
        }

        // Con un policía muy cerca, pasos ocasionales
        if (policeNearby > 0 && closestDistance < 60f) {
            // The chance applies per detection check, that is, once per tick or accepted move.
            if (Random.nextFloat() < 0.02f) { // 2% de probabilidad por llamada
                soundManager?.playStepSound()
            }
        }
    }

    private fun startDangerAlert() {
        if (!isPlayingDangerAlert) {
            isPlayingDangerAlert = true
            soundManager?.playDangerAlertSound()
        }
    }

    private fun stopDangerAlert() {
        if (isPlayingDangerAlert) {
            isPlayingDangerAlert = false
            soundManager?.stopDangerAlertSound()
        }
    }

    /**
     * Adds one to the matching count and ScoreManager's value for that type to the score, then
     * checks whether every target has been met.
     */
    private fun collectResource(type: ResourceType) {
        val currentResources = _gameState.value.resourcesCollected
        val updatedResources = when (type) {
            ResourceType.MADERA -> currentResources.copy(madera = currentResources.madera + 1)
            ResourceType.CUERDA -> currentResources.copy(cuerda = currentResources.cuerda + 1)
            ResourceType.COMIDA -> currentResources.copy(comida = currentResources.comida + 1)
            ResourceType.AGUA -> currentResources.copy(agua = currentResources.agua + 1)
        }

        val resourceScore = ScoreManager.calculateResourceScore(type)
        _gameState.value = _gameState.value.copy(
            resourcesCollected = updatedResources,
            score = _gameState.value.score + resourceScore
        )

        checkLevelComplete()
    }

    /**
     * Requires all four counts to reach their targets. The time bonus compares game time, which
     * grows only on unpaused loop ticks, with 120000 ms: 100 below two minutes, 50 otherwise.
     */
    private fun checkLevelComplete() {
        val resources = _gameState.value.resourcesCollected
        val target = _gameState.value.targetResources

        if (resources.madera >= target.madera &&
            resources.cuerda >= target.cuerda &&
            resources.comida >= target.comida &&
            resources.agua >= target.agua) {

            // Secuencia de victoria
            viewModelScope.launch {
                stopDangerAlert()
                soundManager?.stopBackgroundMusic()
                soundManager?.playWinSound()

                delay(500)
                soundManager?.playCollectSound()
                delay(300)
                soundManager?.playCollectWaterSound()
            }

            val stealthBonus = ScoreManager.calculateStealthBonus(_gameState.value.detectionLevel)
            val timeBonus = if (_gameState.value.currentTime < 120000) 100 else 50

            // Clearing isGameActive stops the loop at its next condition check and makes
            // movePlayer ignore input.
            _gameState.value = _gameState.value.copy(
                isLevelComplete = true,
                isGameActive = false,
                score = _gameState.value.score + stealthBonus + timeBonus
            )
        }
    }

    private fun startGameLoop() {
        // A restart replaces the last run's loop, which may still be waiting out its delay.
        gameLoopJob?.cancel()
        gameLoopJob = viewModelScope.launch {
            // The loop ends for good after game over or level completion; resumeGame does not
            // restart it, only startGame does.
            while (_gameState.value.isGameActive && !_gameState.value.isGameOver) {
                if (!_gameState.value.isGamePaused) {
                    updatePolicePatrols()
                    updateGameTime()
                    // Patrols walk up to a standing player too, so detection is checked each tick.
                    checkDetection()

                    // Sonidos ambientales ocasionales
                    playAmbientSounds()
                }
                // The delay runs even while paused, so the loop polls the pause flag ten times a
                // second.
                delay(100) // 10 actualizaciones por segundo
            }
        }
    }

    /**
     * A 0.1% chance per tick, at ten ticks a second, averages one ambient sound about every 100
     * seconds of unpaused play; choice 3 plays nothing, and choice 1 plays only below 30
     * detection.
     */
    private fun playAmbientSounds() {
        // Sonidos esporádicos para dar vida al juego
        if (Random.nextFloat() < 0.001f) {
            when (Random.nextInt(4)) {
                0 -> soundManager?.playStepSound()
                1 -> if (_gameState.value.detectionLevel < 30) {
                    soundManager?.playCollectWaterSound()
                }
                2 -> soundManager?.playCollectSound()
            }
        }
    }

    /**
     * Each axis moves by at most speed, so a patrol goes diagonally until one axis lines up, then
     * straight, and a diagonal step covers up to speed times the square root of two. Example: at
     * 500,120 heading to 650,120 with speed 2.5, one tick gives 502.5,120.
     */
    private fun updatePolicePatrols() {
        val currentPoliceList = _policeList.value
        val updatedPoliceList = mutableListOf<Police>()

        for (police in currentPoliceList) {
            val targetPoint = police.patrolRoute[police.currentRouteIndex]
            val distance = calculateDistance(police.x, police.y, targetPoint.first, targetPoint.second)

            // Al llegar al punto se pasa al siguiente; si no, se avanza hacia él
            val updatedPolice = if (distance < 8f) {
                // Within 8 units the patrol only switches to the next index and does not move that
                // tick. Routes end with their starting point, so the wrap from the last index to 0
                // targets the same spot and costs one extra tick.
                police.copy(
                    currentRouteIndex = (police.currentRouteIndex + 1) % police.patrolRoute.size
                )
            } else {
                val dx = targetPoint.first - police.x
                val dy = targetPoint.second - police.y

                val newX = police.x + dx.coerceIn(-police.speed, police.speed)
                val newY = police.y + dy.coerceIn(-police.speed, police.speed)

                police.copy(
                    x = newX,
                    y = newY
                )
            }

            updatedPoliceList.add(updatedPolice)
        }

        _policeList.value = updatedPoliceList
    }

    /**
     * Adds a fixed 100 ms per unpaused tick, so game time follows loop ticks rather than the wall
     * clock.
     */
    private fun updateGameTime() {
        _gameState.value = _gameState.value.copy(
            currentTime = _gameState.value.currentTime + 100
        )
    }

    /**
     * The sound sequence runs with its delays in a launched coroutine, while the flags below are
     * set right away; the loop and movePlayer stop on those flags.
     */
    private fun gameOver(reason: String) {
        viewModelScope.launch {
            stopDangerAlert()
            soundManager?.stopBackgroundMusic()
            delay(200)
            soundManager?.playGameOverSound()
            delay(800)
            soundManager?.playDetectionSound()
        }

        _gameState.value = _gameState.value.copy(
            isGameOver = true,
            isGameActive = false
        )
    }

    /**
     * Lays out level 1 again but starts neither the loop nor the music; startGame is needed
     * afterwards.
     */
    fun resetGame() {
        // Parar todo el audio relacionado con el estado anterior
        stopDangerAlert()
        soundManager?.stopBackgroundMusic()

        // Reset completo del estado del juego
        _gameState.value = GameState()
        // Overwritten by initializeLevel1 below, which places the player at 80,80 with
        // speed 6.
        _player.value = Player()
        lastDetectionLevel = 0
        isPlayingDangerAlert = false
        lastMovementTime = 0L

        // La música la vuelve a iniciar startGame()
        initializeLevel1()
    }

    /**
     * Acts only on level 1: it stops the audio, sets level 2 and inactive, and zeroes detection,
     * while score, counts and time carry over.
     */
    fun advanceToNextLevel() {
        if (_gameState.value.currentLevel == 1) {
            // Parar sonidos relacionados con el nivel
            stopDangerAlert()
            soundManager?.stopBackgroundMusic()

            _gameState.value = _gameState.value.copy(
                currentLevel = 2,
                isGameActive = false,
                isLevelComplete = false,
                detectionLevel = 0
            )
        }
    }

    /**
     * With a radius of 100, the level-1 player at 80,80 is about 45 units from the wood at
     * 120,100, so the first move collects it.
     */
    private fun isColliding(player: Player, itemPos: GameObject): Boolean {
        // Radio amplio para facilitar la recolección
        val collisionRadius = 100f

        val distance = calculateDistance(player.x, player.y, itemPos.x, itemPos.y)
        return distance < collisionRadius
    }

    /**
     * Euclidean distance; every range in this class is compared against it.
     */
    private fun calculateDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Integer division rounds down: 2 of 6 items gives 33. A total of 0 returns 0 instead of
     * dividing by zero.
     */
    fun getCompletionPercentage(): Int {
        val resources = _gameState.value.resourcesCollected
        val target = _gameState.value.targetResources
        val collected = resources.madera + resources.cuerda + resources.comida + resources.agua
        val total = target.madera + target.cuerda + target.comida + target.agua
        return if (total > 0) (collected * 100) / total else 0
    }

    /**
     * Same bands as the step volume in movePlayer.
     */
    fun getDangerLevel(): String {
        return when (_gameState.value.detectionLevel) {
            in 0..25 -> "SEGURO"
            in 26..50 -> "PRECAUCIÓN"
            in 51..75 -> "PELIGRO"
            else -> "¡CRÍTICO!"
        }
    }

    /**
     * Rounds down, so 119900 ms shows as 119.
     */
    fun getGameTimeInSeconds(): Int {
        return (_gameState.value.currentTime / 1000).toInt()
    }

    /**
     * Checks the types in a fixed order and names only the first one still short, so later
     * shortages show once earlier ones are met.
     */
    fun getCurrentObjective(): String {
        val resources = _gameState.value.resourcesCollected
        val target = _gameState.value.targetResources

        return when {
            resources.madera < target.madera ->
                "Busca ${target.madera - resources.madera} madera más"
            resources.cuerda < target.cuerda ->
                "Busca ${target.cuerda - resources.cuerda} cuerda más"
            resources.comida < target.comida ->
                "Busca ${target.comida - resources.comida} comida más"
            resources.agua < target.agua ->
                "Busca ${target.agua - resources.agua} agua más"
            else -> "¡Todos los recursos recolectados!"
        }
    }

    /**
     * Only the audio is stopped here; the loop and the pending sound coroutines belong to
     * viewModelScope, which is cancelled when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        stopDangerAlert()
        soundManager?.stopBackgroundMusic()
    }

    /**
     * Starting needs the player within 100 units of the CDR, while the running sequence cancels
     * only beyond 120, so the player can drift 20 units after starting.
     */
    fun hackCDR() {
        val currentCdr = _cdr.value ?: return
        val currentPlayer = _player.value

        val distance = calculateDistance(currentPlayer.x, currentPlayer.y, currentCdr.x, currentCdr.y)
        val canHack = distance <= 100f

        // A hack already running or a cooldown blocks another one.
        if (!canHack || currentCdr.isBeingHacked || currentCdr.isOnCooldown) return

        // Iniciar hacking
        viewModelScope.launch {
            startHackingSequence()
        }
    }

    /**
     * Distance checks use the CDR coordinates from the start of the sequence. The sequence costs
     * 15 detection up front, then runs three one-second waits, each followed by a step sound and
     * the distance and detection checks, and finishes after about three seconds unless cancelled.
     */
    private suspend fun startHackingSequence() {
        val currentCdr = _cdr.value ?: return

        // Sonido de inicio del hacking
        soundManager?.playCollectSound()

        // While this flag is set, checkDetection neither activates the CDR nor calls
        // reinforcements, and hackCDR refuses a second hack.
        _cdr.value = currentCdr.copy(isBeingHacked = true)

        // Penalización por el ruido del hacking
        val currentDetection = _gameState.value.detectionLevel
        // Reaching 100 here does not end the game directly; game over is decided in checkDetection
        // on the next tick or move.
        _gameState.value = _gameState.value.copy(
            detectionLevel = (currentDetection + 15).coerceAtMost(100)
        )

        // Progreso del hacking (3 segundos)
        repeat(3) {
            delay(1000)

            soundManager?.playStepSound()

            // Verificar si sigue siendo viable el hack
            val player = _player.value
            val distance = calculateDistance(player.x, player.y, currentCdr.x, currentCdr.y)

            if (distance > 120f) {
                // El jugador se alejó, cancelar hacking
                cancelHacking()
                return
            }

            // Si te detectan durante el hack, cancelar
            if (_gameState.value.detectionLevel >= 100) {
                // Only catches a level that is already at 100 when this check runs; checkDetection
                // may have lowered it in between.
                cancelHacking()
                return
            }
        }

        // Hacking exitoso
        completeHacking()
    }

    private fun cancelHacking() {
        val currentCdr = _cdr.value ?: return
        _cdr.value = currentCdr.copy(isBeingHacked = false)

        // Penalización por hacking fallido
        soundManager?.playGameOverSound()
        val currentDetection = _gameState.value.detectionLevel
        // Example: at 95 the failure raises the level to 100, but the next checkDetection lowers
        // it to 98 if no patrol is in range, so game over follows only when a patrol is still
        // nearby.
        _gameState.value = _gameState.value.copy(
            detectionLevel = (currentDetection + 10).coerceAtMost(100)
        )
    }

    /**
     * Clearing isActivated and hasCalledPolice lets the CDR trigger and call reinforcements again
     * once checkDetection has ended the 45-second cooldown.
     */
    private fun completeHacking() {
        val currentCdr = _cdr.value ?: return
        val cooldownTime = 45000L // 45 segundos de cooldown

        _cdr.value = currentCdr.copy(
            isBeingHacked = false,
            isActivated = false,           // CDR se desactiva
            hasCalledPolice = false,       // Reset llamada policial
            isOnCooldown = true,           // Entra en cooldown
            cooldownEndTime = System.currentTimeMillis() + cooldownTime
        )

        soundManager?.playWinSound()
        stopDangerAlert()

        // Sonido de éxito
        viewModelScope.launch {
            delay(300)
            soundManager?.playCollectWaterSound()
        }

        // Los refuerzos policiales se retiran
        removePoliceReinforcements()

        // Beneficio: reducir nivel de detección
        val currentDetection = _gameState.value.detectionLevel
        // Example: detection 65 drops to 45 and the score gains 100; from 15 it stops at 0.
        val newDetectionLevel = (currentDetection - 20).coerceAtLeast(0)

        _gameState.value = _gameState.value.copy(
            detectionLevel = newDetectionLevel,
            score = _gameState.value.score + 100
        )
        // El fin del cooldown se gestiona en checkDetection()
    }

    /**
     * Removes up to two patrols from the end while the list has more than three, turning 5 into 3
     * and 4 into 3; with 3 or fewer it leaves the flow untouched.
     */
    private fun removePoliceReinforcements() {
        // Remover las patrullas extra que se llamaron
        val currentPolice = _policeList.value.toMutableList()

        // Quitar hasta 2 refuerzos más recientes (mantener las 3 originales)
        if (currentPolice.size > 3) {
            currentPolice.removeAt(currentPolice.size - 1)
            if (currentPolice.size > 3) {
                currentPolice.removeAt(currentPolice.size - 1)
            }
            _policeList.value = currentPolice
        }
    }

    /**
     * Patrol routes are not clamped like the player: the red route reaches x 650, past the
     * player's limit of 550.
     */
    private fun initializeLevel1() {
        // Patrulla perimetral
        val redPatrol = Police(
            x = 500f, y = 120f,
            patrolRoute = listOf(
                Pair(500f, 120f), Pair(650f, 120f),
                Pair(650f, 250f), Pair(500f, 250f), Pair(500f, 120f)
            ),
            speed = 2.5f,
            detectionRadius = 90f
        )

        val bluePatrol = Police(
            x = 150f, y = 350f,
            patrolRoute = listOf(
                Pair(150f, 350f), Pair(280f, 350f),
                Pair(280f, 450f), Pair(150f, 450f), Pair(150f, 350f)
            ),
            speed = 2.0f,
            detectionRadius = 85f
        )

        val greenPatrol = Police(
            x = 350f, y = 200f,
            patrolRoute = listOf(
                Pair(350f, 200f), Pair(450f, 200f),
                Pair(450f, 300f), Pair(350f, 300f), Pair(350f, 200f)
            ),
            speed = 1.8f,
            detectionRadius = 100f
        )

        val initialPolice = listOf(redPatrol, bluePatrol, greenPatrol)

        // The food at x 580 lies past the player's x limit but can still be collected, since from
        // 550,120 it is 30 units away, inside the 100 collision radius.
        val resources = listOf(
            ResourceItem(120f, 100f, ResourceType.MADERA),
            ResourceItem(140f, 250f, ResourceType.AGUA),

            ResourceItem(550f, 180f, ResourceType.CUERDA),
            ResourceItem(580f, 120f, ResourceType.COMIDA),

            ResourceItem(250f, 150f, ResourceType.MADERA),
            ResourceItem(150f, 350f, ResourceType.CUERDA)
        )

        // The third positional argument is detectionRadius; the CDR at 560,400 lies just past the
        // player's x limit, but the player can still enter its 120-unit range.
        val cdr = CDR(560f, 400f, 120f)

        _cdr.value = cdr
        _policeList.value = initialPolice
        _resourceItems.value = resources
        _player.value = Player(x = 80f, y = 80f, speed = 6f)
    }

    /**
     * A patrol adds 12, 8 or 4 when the player is under 30% of its radius, under 60%, or anywhere
     * inside it, times 1.5 when moving or 0.8 when still, truncated. Example: radius 90 and a
     * moving player 20 away gives 20 < 27, so 12 × 1.5 = 18; a still player 50 away gives 8 × 0.8
     * = 6. With no patrol in range the level falls by 2 per check.
     */
    private fun checkDetection() {
        val currentPlayer = _player.value
        val currentPoliceList = _policeList.value
        val currentCdr = _cdr.value

        var totalDetectionIncrease = 0
        var isDetected = false
        var closestDistance = Float.MAX_VALUE
        var policeNearby = 0

        // Detección por policías
        for (police in currentPoliceList) {
            val distance = calculateDistance(
                currentPlayer.x, currentPlayer.y,
                police.x, police.y
            )

            if (distance <= police.detectionRadius) {
                isDetected = true
                policeNearby++
                closestDistance = min(closestDistance, distance)

                val proximityFactor = when {
                    distance < police.detectionRadius * 0.3f -> 12
                    distance < police.detectionRadius * 0.6f -> 8
                    else -> 4
                }

                val movementMultiplier = if (currentPlayer.isMoving) 1.5f else 0.8f
                // Each patrol's share is truncated on its own before summing: two still patrols at
                // factor 4 add 3 each (3.2 becomes 3), 6 in total.
                totalDetectionIncrease += (proximityFactor * movementMultiplier).toInt()
            }
        }

        // Aplicar detección
        val currentDetection = _gameState.value.detectionLevel
        val newDetectionLevel = if (isDetected) {
            (currentDetection + totalDetectionIncrease).coerceAtMost(100)
        } else {
            (currentDetection - 2).coerceAtLeast(0)
        }

        handleDetectionAudio(currentDetection, newDetectionLevel, policeNearby, closestDistance)

        _gameState.value = _gameState.value.copy(detectionLevel = newDetectionLevel)
        lastDetectionLevel = newDetectionLevel

        // The CDR logic below still runs on the check that ends the game.
        if (newDetectionLevel >= 100) {
            gameOver("¡El Chacho fue detectado por la policía!")
        }

        // Mecánica CDR
        if (currentCdr != null) {
            // Gestionar cooldown del CDR
            if (currentCdr.isOnCooldown) {
                val currentTime = System.currentTimeMillis()
                // Expiry is only checked here, on game-loop ticks and accepted player moves. A
                // cooldown can stay set past its end while the game is paused.
                if (currentTime > currentCdr.cooldownEndTime) {
                    _cdr.value = currentCdr.copy(isOnCooldown = false)
                }
            }

            // Obtener referencia actualizada del CDR antes de las condiciones
            val updatedCdr = _cdr.value

            // Solo activar si no está en cooldown y no se está hackeando
            if (updatedCdr != null &&
                calculateDistance(currentPlayer.x, currentPlayer.y, updatedCdr.x, updatedCdr.y)
                <= updatedCdr.detectionRadius &&
                !updatedCdr.isActivated &&
                !updatedCdr.isOnCooldown &&
                !updatedCdr.isBeingHacked) {
                // The reinforcement check below uses updatedCdr, read before this call, so on the
                // activation check it still sees isActivated false; the 2000 ms comparison starts
                // on later checks.
                activateCDR()
            }

            // Lógica de llamar refuerzos policiales
            if (updatedCdr != null &&
                updatedCdr.isActivated &&
                !updatedCdr.hasCalledPolice &&
                !updatedCdr.isBeingHacked) {

                // Checked on game-loop ticks and player moves. Reinforcements come on the first
                // check more than 2000 ms after activation, not exactly at 2 seconds.
                val timeActive = System.currentTimeMillis() - updatedCdr.activationTime
                if (timeActive > 2000) {
                    callPoliceReinforcements()
                }
            }
        }
    }

    // Función helper para la UI
    fun getCDRStatusMessage(): String {
        // Returns an empty string both when there is no CDR and when it is idle.
        val cdr = _cdr.value ?: return ""

        return when {
            cdr.isBeingHacked -> "HACKEANDO CDR..."
            cdr.isOnCooldown -> {
                // Seconds round down and stop at 0: 44999 ms left shows 44s, and a passed end
                // shows 0s until checkDetection clears the flag.
                val remainingTime = ((cdr.cooldownEndTime - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0)
                "CDR DESACTIVADO (${remainingTime}s)"
            }
            cdr.isActivated && cdr.hasCalledPolice -> "¡POLICÍA EN CAMINO!"
            cdr.isActivated -> "¡DELATOR ALERTA!"
            else -> ""
        }
    }
}
