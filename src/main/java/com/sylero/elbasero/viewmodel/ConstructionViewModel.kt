package com.sylero.elbasero.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.BalsaPiece
import com.sylero.elbasero.model.BalsaPieceType
import com.sylero.elbasero.model.ConstructionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.sqrt
import kotlin.random.Random

class ConstructionViewModel : ViewModel() {

    private val _constructionState = MutableStateFlow(ConstructionState())
    val constructionState: StateFlow<ConstructionState> = _constructionState.asStateFlow()

    private val _isLaunching = MutableStateFlow(false)
    val isLaunching: StateFlow<Boolean> = _isLaunching.asStateFlow()

    // Para efectos de audio durante la construcción
    private var soundManager: SoundManager? = null
    private var consecutivePlacements = 0
    private var lastPlacementTime = 0L
    private var isPlayingConstructionAmbient = false
    // The running countdown, so that a reset replaces it instead of adding a second one.
    private var timerJob: Job? = null
    // The running ambient loop, replaced in the same way.
    private var ambientJob: Job? = null

    init {
        initializeConstruction()
        startTimer()
        // The singleton's manager is used at first. setSoundManager can replace it, and only that
        // call or a reset starts the ambient loop.
        this.soundManager = SoundManager.getInstance()
    }

    private fun initializeConstruction() {
        val pieces = listOf(
            BalsaPiece(1, BalsaPieceType.MADERA_BASE, 100f, 100f, correctX = 300f, correctY = 250f),
            BalsaPiece(2, BalsaPieceType.MADERA_BASE, 100f, 200f, correctX = 300f, correctY = 280f),
            BalsaPiece(3, BalsaPieceType.MADERA_LADO, 400f, 100f, correctX = 270f, correctY = 250f),
            BalsaPiece(4, BalsaPieceType.MADERA_LADO, 400f, 200f, correctX = 330f, correctY = 250f),
            BalsaPiece(5, BalsaPieceType.CUERDA_UNION, 100f, 300f, correctX = 280f, correctY = 220f),
            BalsaPiece(6, BalsaPieceType.CUERDA_UNION, 200f, 300f, correctX = 320f, correctY = 220f),
            BalsaPiece(7, BalsaPieceType.BARRIL_AGUA, 150f, 400f, correctX = 290f, correctY = 200f),
            BalsaPiece(8, BalsaPieceType.MOCHILA_COMIDA, 250f, 400f, correctX = 310f, correctY = 200f),
            BalsaPiece(9, BalsaPieceType.MADERA_BASE, 350f, 400f, correctX = 300f, correctY = 310f)
        )

        // Starting positions are clamped to 50..550 by 50..450. None of the listed coordinates
        // fall outside these bounds, so none change.
        val adjustedPieces = pieces.map { piece ->
            piece.copy(
                x = piece.x.coerceIn(50f, 550f),
                y = piece.y.coerceIn(50f, 450f)
            )
        }

        _constructionState.value = _constructionState.value.copy(
            availablePieces = adjustedPieces
        )
    }

    // Sonidos ambientales de construcción
    fun setSoundManager(soundManager: SoundManager) {
        // Every sound call uses a safe call, so a null manager just means silence.
        this.soundManager = soundManager
        startConstructionAmbientSounds()
    }

    private fun startConstructionAmbientSounds() {
        if (!isPlayingConstructionAmbient) {
            isPlayingConstructionAmbient = true

            ambientJob?.cancel()
            ambientJob = viewModelScope.launch {
                // The loop ends when time runs out or the raft is complete. The flag stops a second
                // loop from being started, and a reset, which clears it, cancels the loop before
                // starting its own. Each wait is 8000 up to but not including 15000 ms.
                while (_constructionState.value.timeRemaining > 0 && !_constructionState.value.isConstructionComplete) {
                    // Sonidos ambientales cada 8-15 segundos
                    delay(Random.nextLong(8000, 15000))

                    if (!_constructionState.value.isConstructionComplete) {
                        playRandomConstructionAmbient()
                    }
                }
            }
        }
    }

    private fun playRandomConstructionAmbient() {
        // nextInt(4) returns 0..3. The value 3 matches no branch, so about one draw in four plays
        // nothing.
        when (Random.nextInt(4)) {
            0 -> soundManager?.playStepSound()      // Pasos de trabajo
            1 -> soundManager?.playCollectWaterSound() // Herramientas
            // This sound plays only after more than two pieces have been placed.
            2 -> if (_constructionState.value.placedPieces.size > 2) {
                soundManager?.playDetectionSound()   // Progreso visible
            }
        }
    }

    /**
     * The id is stored even if no piece has it, and null clears the selection. Type sounds play
     * only for a piece that is found.
     */
    fun selectPiece(pieceId: Int?) {
        _constructionState.value = _constructionState.value.copy(
            selectedPieceId = pieceId
        )

        // Feedback de audio al seleccionar pieza
        if (pieceId != null) {
            soundManager?.playStepSound() // Click de selección

            // Sonido específico según el tipo de pieza seleccionada
            val selectedPiece = _constructionState.value.availablePieces.find { it.id == pieceId }
            selectedPiece?.let { piece ->
                when (piece.type) {
                    BalsaPieceType.MADERA_BASE, BalsaPieceType.MADERA_LADO -> {
                        // Sonido de coger madera
                        viewModelScope.launch {
                            // The short delay lets the selection click start before the wood
                            // sound.
                            delay(100)
                            soundManager?.playCollectSound()
                        }
                    }
                    BalsaPieceType.CUERDA_UNION -> {
                        // Sonido de cordel
                        soundManager?.playCollectWaterSound()
                    }
                    BalsaPieceType.BARRIL_AGUA -> {
                        // Sonido de agua
                        viewModelScope.launch {
                            delay(200)
                            soundManager?.playCollectWaterSound()
                            delay(300)
                            soundManager?.playCollectWaterSound()
                        }
                    }
                    BalsaPieceType.MOCHILA_COMIDA -> {
                        // Sonido de provisiones
                        soundManager?.playDetectionSound()
                    }
                }
            }
        }
    }

    fun placePiece(pieceId: Int, x: Float, y: Float) {
        val currentState = _constructionState.value
        // A piece already placed stays where it is, so it is never counted twice.
        val piece = currentState.availablePieces.find { it.id == pieceId && !it.isPlaced }

        piece?.let {
            val tolerance = 150f
            // A drop snaps only if it lands less than 150 units from the piece's target. For a
            // target of (300, 250), a drop at (400, 350) is about 141.4 away and snaps, while one
            // at (410, 360) is about 155.6 away and is rejected.
            val isCorrectPosition = calculateDistance(x, y, it.correctX, it.correctY) < tolerance

            if (isCorrectPosition) {
                // A placed piece stays in availablePieces, marked isPlaced and moved to its
                // target. This is why getRemainingPieces counts the flag instead of the list size.
                val updatedPieces = currentState.availablePieces.map { p ->
                    if (p.id == pieceId) p.copy(
                        x = it.correctX,
                        y = it.correctY,
                        isPlaced = true
                    ) else p
                }

                val newPlacedPieces = currentState.placedPieces + it.copy(
                    x = it.correctX,
                    y = it.correctY,
                    isPlaced = true
                )

                // Progress is the placed count over nine, so 3 placed gives about 0.333 and shows
                // as 33 percent after truncation. Completion needs all nine.
                val progress = newPlacedPieces.size / 9f
                val isComplete = progress >= 1.0f

                // All changes go into one state assignment so observers never see a half-updated
                // placement. A successful drop also clears the selection.
                _constructionState.value = currentState.copy(
                    availablePieces = updatedPieces,
                    placedPieces = newPlacedPieces,
                    selectedPieceId = null,
                    constructionProgress = progress,
                    isConstructionComplete = isComplete
                )

                // Sonidos según tipo de pieza y progreso
                playSuccessfulPlacementSequence(it, newPlacedPieces.size, isComplete)

                // isLaunching becomes true only after the 800 ms and 700 ms delays, about 1.5 s
                // after the last piece.
                if (isComplete) {
                    startLaunchSequence()
                }
            } else {
                // A miss only clears the selection, and the piece keeps whatever position the drag
                // gave it.
                _constructionState.value = currentState.copy(selectedPieceId = null)
                playIncorrectPlacementSound()
            }
        }
    }

    // Secuencia de sonidos para colocación exitosa
    private fun playSuccessfulPlacementSequence(piece: BalsaPiece, totalPlaced: Int, isComplete: Boolean) {
        viewModelScope.launch {
            // Sonido principal de éxito
            soundManager?.playCollectSound()
            delay(200)

            // Sonido específico según tipo de pieza
            when (piece.type) {
                BalsaPieceType.MADERA_BASE, BalsaPieceType.MADERA_LADO -> {
                    // Sonido de construcción
                    soundManager?.playStepSound()
                    delay(300)
                    soundManager?.playStepSound()
                    delay(400)
                    soundManager?.playDetectionSound()
                }
                BalsaPieceType.CUERDA_UNION -> {
                    // Sonido de atado
                    soundManager?.playCollectWaterSound()
                    delay(400)
                    soundManager?.playCollectWaterSound()
                }
                BalsaPieceType.BARRIL_AGUA -> {
                    // Sonido de agua destacado
                    soundManager?.playCollectWaterSound()
                    delay(200)
                    soundManager?.playCollectWaterSound()
                    delay(300)
                    soundManager?.playCollectWaterSound()
                }
                BalsaPieceType.MOCHILA_COMIDA -> {
                    // Sonido de provisiones
                    soundManager?.playDetectionSound()
                    delay(300)
                    soundManager?.playCollectSound()
                }
            }

            delay(500)

            // Celebraciones por hitos
            when (totalPlaced) {
                3 -> {
                    // Primer tercio completado
                    soundManager?.playWinSound()
                }
                6 -> {
                    // Segundo tercio completado
                    soundManager?.playWinSound()
                    delay(200)
                    soundManager?.playCollectSound()
                }
                9 -> if (isComplete) {
                    // Balsa completada - fanfarria de victoria
                    playConstructionCompleteSequence()
                }
            }

            // Efecto especial por velocidad (combo de colocación rápida)
            val currentTime = System.currentTimeMillis()
            // A placement counts toward the combo when it comes within 3000 ms of the previous
            // one. The third in a row plays the win sound and resets the count to 0. The timestamp
            // is read after the sound delays in this coroutine, not at the drop. Because
            // lastPlacementTime starts at 0, the first placement always sets the count to 1.
            if (currentTime - lastPlacementTime < 3000) { // Menos de 3 segundos
                consecutivePlacements++
                if (consecutivePlacements >= 3) {
                    delay(300)
                    soundManager?.playWinSound() // Combo de velocidad
                    consecutivePlacements = 0
                }
            } else {
                consecutivePlacements = 1
            }
            lastPlacementTime = currentTime
        }
    }

    // Secuencia de audio para completar construcción
    private fun playConstructionCompleteSequence() {
        viewModelScope.launch {
            // Clearing the flag lets a later start call launch a new ambient loop.
            isPlayingConstructionAmbient = false

            // Fanfarria de victoria progresiva
            soundManager?.playWinSound()
            delay(500)

            soundManager?.playCollectSound()
            delay(300)

            soundManager?.playCollectWaterSound()
            delay(400)

            soundManager?.playWinSound()
            delay(800)

            // Sonido épico final - listo para el mar
            repeat(3) {
                soundManager?.playCollectWaterSound() // Olas del mar
                delay(200)
            }
        }
    }

    private fun playIncorrectPlacementSound() {
        viewModelScope.launch {
            soundManager?.playGameOverSound()
            delay(800)
            soundManager?.playStepSound() // Para seguir construyendo
        }
    }

    fun updatePiecePosition(pieceId: Int, dx: Float, dy: Float) {
        val currentState = _constructionState.value
        val piece = currentState.availablePieces.find { it.id == pieceId }

        piece?.let {
            // Drag positions are clamped to 0..420 by 0..450. This box differs from the one used
            // at setup, but every listed starting position fits inside both, so no piece jumps
            // when its drag starts.
            val newX = (it.x + dx).coerceIn(0f, 420f)
            val newY = (it.y + dy).coerceIn(0f, 450f)

            val updatedPieces = currentState.availablePieces.map { p ->
                if (p.id == pieceId) p.copy(x = newX, y = newY) else p
            }

            _constructionState.value = currentState.copy(availablePieces = updatedPieces)
        }
    }

    private fun startLaunchSequence() {
        viewModelScope.launch {
            // Sonidos épicos del lanzamiento
            soundManager?.playWinSound() // Fanfarria de victoria
            delay(800)

            soundManager?.playCollectWaterSound() // "Splash" inicial
            delay(700)

            _isLaunching.value = true
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (_constructionState.value.timeRemaining > 0 && !_constructionState.value.isConstructionComplete) {
                delay(1000)

                val currentState = _constructionState.value
                // Tiempo agotado
                if (currentState.timeRemaining <= 0) {
                    playTimeOutSequence()
                    return@launch
                }

                val newTime = currentState.timeRemaining - 1
                // The warning flag is true whenever the new value is a multiple of 15, such as 45,
                // 30, 15 and 0.
                _constructionState.value = currentState.copy(
                    timeRemaining = newTime,
                    isTimeWarning = newTime % 15 == 0 // Warning cada 15 segundos
                )

                // Sonidos específicos según el tiempo restante
                when (newTime) {
                    60 -> soundManager?.playDetectionSound() // 1 minuto
                    30 -> {
                        soundManager?.playDetectionSound() // 30 segundos
                        viewModelScope.launch {
                            delay(300)
                            soundManager?.playDetectionSound() // Segundo sonido
                        }
                    }
                    // The countdown runs its own ten one-second steps alongside this timer. It
                    // stops early once the raft is complete.
                    10 -> startCountdownSequence() // Countdown final
                }
            }

            // The timeout sounds play only when the loop ended because time ran out, not when the
            // raft was completed.
            if (_constructionState.value.timeRemaining <= 0) {
                playTimeOutSequence()
            }
        }
    }

    // Countdown de los últimos 10 segundos
    private fun startCountdownSequence() {
        viewModelScope.launch {
            repeat(10) { i ->
                val remainingSeconds = 10 - i
                if (remainingSeconds <= 10 && remainingSeconds > 0) {
                    // Sonido progresivamente más urgente
                    soundManager?.playStepSound()
                    // In the last five steps a second sound follows 200 ms after the step sound.
                    if (remainingSeconds <= 5) {
                        delay(200)
                        soundManager?.playDetectionSound() // Urgencia final
                    }
                }
                delay(1000)
                // Si se completa antes del countdown, salir
                if (_constructionState.value.isConstructionComplete) return@launch
            }
        }
    }

    // Manejo de tiempo agotado
    private fun playTimeOutSequence() {
        viewModelScope.launch {
            isPlayingConstructionAmbient = false
            soundManager?.playGameOverSound()
            delay(1000)
            soundManager?.playGameOverSound()
        }
    }

    /**
     * This returns the straight-line Euclidean distance between the two points.
     */
    private fun calculateDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    fun resetConstruction() {
        // Limpiar estados previos
        isPlayingConstructionAmbient = false
        consecutivePlacements = 0
        lastPlacementTime = 0L

        _constructionState.value = ConstructionState()
        _isLaunching.value = false
        initializeConstruction()
        startTimer()
        startConstructionAmbientSounds() // Reinicia los sonidos ambientales
    }

    // Método para obtener información de audio feedback
    fun getAudioFeedbackMessage(): String {
        // The speed combo message takes priority over the progress messages.
        return when {
            consecutivePlacements >= 3 -> "¡Excelente velocidad!"
            _constructionState.value.placedPieces.size >= 6 -> "¡Casi terminado!"
            _constructionState.value.placedPieces.size >= 3 -> "¡Buen progreso!"
            else -> ""
        }
    }

    // Método para obtener la pieza seleccionada
    fun getSelectedPieceInfo(): BalsaPiece? {
        return _constructionState.value.selectedPieceId?.let { id ->
            _constructionState.value.availablePieces.find { it.id == id }
        }
    }

    // Método para determinar mensaje de urgencia del tiempo
    fun getTimeRemainingMessage(): String {
        val timeLeft = _constructionState.value.timeRemaining
        // Thresholds are checked from the smallest up, so 10 seconds or less always gets the most
        // urgent text.
        return when {
            timeLeft <= 10 -> "¡RÁPIDO!"
            timeLeft <= 30 -> "¡Date prisa!"
            timeLeft <= 60 -> "¡Un minuto!"
            else -> ""
        }
    }

    // Limpieza de recursos
    override fun onCleared() {
        // Coroutines in viewModelScope are cancelled when the ViewModel is cleared. The sound
        // manager is then stopped and released here.
        super.onCleared()
        isPlayingConstructionAmbient = false
        soundManager?.stopBackgroundMusic()
        soundManager?.forceStopEverything()
        soundManager?.stopAllSounds()
        soundManager?.release()
    }

    fun getTotalPieces(): Int = 9

    fun getRemainingPieces(): Int = _constructionState.value.availablePieces.count { !it.isPlaced }

    // Método para obtener el progreso como porcentaje
    fun getProgressPercentage(): Int = (_constructionState.value.constructionProgress * 100).toInt()
}
