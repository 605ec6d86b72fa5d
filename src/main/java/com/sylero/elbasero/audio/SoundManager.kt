/*
 * Plays the game's audio from one shared object: short effects go through a single SoundPool
 * capped at eight simultaneous streams, and looping background music goes through a MediaPlayer.
 * initialize must run first; it builds the pool and loads each clip into a sample ID, where -1
 * marks a clip that is not loaded, and every play method quietly does nothing unless its ID is set
 * and the sound flag is on. Each play records its stream ID in activeStreams, and the two looping
 * sounds (storm and danger alert) also keep their own stream ID so they can be stopped alone.
 * Stopping comes at several strengths: pause and resume through autoPause and autoResume, a full
 * stop that releases the players, a forced stop, and release, which empties the pool until
 * initialize runs again. Only instance creation is synchronized; the other state is read and
 * written without locks.
 */
package com.sylero.elbasero.audio

import android.content.Context
import android.media.MediaPlayer
import android.media.SoundPool
import com.sylero.elbasero.R

/**
 * Audio centralizado de EL BASERO
 * Singleton con limpieza agresiva para evitar sonidos persistentes
 */
class SoundManager private constructor() {

    /**
     * The current background music player, or null when none has been created or after a stop or
     * release; startBackgroundMusic replaces it each time.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Null until initialize and again after release; every use is null-safe, so effect calls
     * before initialize do nothing.
     */
    private var soundPool: SoundPool? = null

    // MediaPlayer separado para sonido de tormenta
    private var stormMediaPlayer: MediaPlayer? = null

    /**
     * Checked only when an effect starts; setSoundEnabled handles streams that are already
     * playing.
     */
    private var isSoundEnabled = true
    private var isMusicEnabled = true

    // Sound IDs para acceso rápido
    private var stepSoundId = -1
    /**
     * Each sample ID comes from SoundPool.load, or is -1 when loading failed or after
     * resetSoundIds; the play methods test this sentinel before playing.
     */
    private var collectSoundId = -1
    private var detectionSoundId = -1
    private var gameOverSoundId = -1
    private var stormSoundId = -1
    private var lightningSoundId = -1
    private var collectWaterSoundId = -1
    private var waveCrashSoundId = -1
    private var sharkThreatSoundId = -1
    private var winSoundId = -1
    private var dangerAlertSoundId = -1
    private var cdrAlarmSoundId = -1

    // IDs de streams activos para controlar looping
    private var stormSoundStreamId = -1
    /**
     * Stream of the looping danger alert, or -1 when none is tracked; kept so stopDangerAlertSound
     * can end that loop without touching other streams.
     */
    private var dangerAlertStreamId = -1
    /**
     * Every stream ID returned by a play call is appended. Entries leave only through the two loop
     * stop methods or a clear, so one-shot streams that have already ended stay listed until then.
     */
    private val activeStreams = mutableListOf<Int>()

    // Kept from initialize, for music started by callers that hold no Context of their own.
    private var appContext: Context? = null

    companion object {
        /**
         * The first read of INSTANCE takes no lock; the second read inside synchronized ensures
         * that two racing threads create only one instance.
         */
        @Volatile
        private var INSTANCE: SoundManager? = null

        fun getInstance(): SoundManager {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: SoundManager()
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * Inicializa el SoundManager con el contexto de la aplicación
     */
    fun initialize(context: Context) {
        // Saved so startBackgroundMusic can be called with a null context; the application context
        // is held rather than an activity.
        appContext = context.applicationContext
        // Each call builds a new pool and reloads every clip. Each load has its own guard, so one
        // missing clip leaves only its ID at -1 while the others still load.
        try {
            // Inicializar SoundPool para efectos de sonido
            soundPool = SoundPool.Builder()
                .setMaxStreams(8)
                .build()

            // Cargar sonidos con try-catch individual
            stepSoundId = loadSoundSafely(context, R.raw.step_sound)
            collectSoundId = loadSoundSafely(context, R.raw.walking_through_grass)
            detectionSoundId = loadSoundSafely(context, R.raw.detection_sound)
            gameOverSoundId = loadSoundSafely(context, R.raw.gameover_sound)

            // Cargar sonidos climáticos con try-catch individual
            stormSoundId = loadSoundSafely(context, R.raw.sound_storm)
            lightningSoundId = loadSoundSafely(context, R.raw.sound_lightning)
            collectWaterSoundId = loadSoundSafely(context, R.raw.sound_collect_water)
            waveCrashSoundId = loadSoundSafely(context, R.raw.sound_wave_crash)
            sharkThreatSoundId = loadSoundSafely(context, R.raw.sound_shark_threat)
            winSoundId = loadSoundSafely(context, R.raw.sound_win)
            dangerAlertSoundId = loadSoundSafely(context, R.raw.sound_danger_alert)
            // Uses the same resource as the danger alert but makes a second sample, so the CDR
            // alarm plays as its own one-shot at priority 3 and is independent of the looping
            // alert stream.
            cdrAlarmSoundId = loadSoundSafely(context, R.raw.sound_danger_alert )

        } catch (e: Exception) {
            // If the builder throws, the earlier pool reference and the sample IDs are left as
            // they were.
            e.printStackTrace()
        }
    }

    private fun loadSoundSafely(context: Context, soundRes: Int): Int {
        return try {
            // load returns a sample ID right away while decoding continues in the background, so a
            // play issued right after initialize may not be heard; a null pool yields -1.
            soundPool?.load(context, soundRes, 1) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    // === EFECTOS DE SONIDO BÁSICOS ===

    fun playStepSound(volume: Float = 0.3f) {
        // Priority 1, loop 0 (play once), rate 1.0; the same volume, 0.3 by default, is applied to
        // the left and right channels.
        if (isSoundEnabled && stepSoundId != -1) {
            val streamId = soundPool?.play(
                stepSoundId,
                volume,
                volume,
                1, 0, 1.0f
            )
            // play returns a stream ID, or 0 when it fails, for example while the sample is still
            // loading; the value is recorded either way.
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playCollectSound() {
        if (isSoundEnabled && collectSoundId != -1) {
            val streamId = soundPool?.play(
                collectSoundId,
                0.7f,
                0.7f,
                1, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playDetectionSound() {
        if (isSoundEnabled && detectionSoundId != -1) {
            val streamId = soundPool?.play(
                detectionSoundId,
                0.8f,
                0.8f,
                1, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playGameOverSound() {
        // Priority matters only when the eight-stream cap is reached, because SoundPool then drops
        // a lower-priority stream to make room; game over uses full volume at priority 1.
        if (isSoundEnabled && gameOverSoundId != -1) {
            val streamId = soundPool?.play(
                gameOverSoundId,
                1.0f,
                1.0f,
                1, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    // === SONIDOS CLIMÁTICOS ===

    fun playStormSound() {
        if (isSoundEnabled && stormSoundId != -1) {
            // Stopping the previous loop first keeps at most one storm loop tracked; without it,
            // repeated calls would stack loops, and the older ones could no longer be stopped by
            // ID.
            stopStormSound()

            // Loop -1 repeats until stopped. With a null pool the elvis gives -1 and nothing is
            // recorded; a failed play returns 0, which passes the check below and is stored.
            val streamId = soundPool?.play(
                stormSoundId,
                0.6f,
                0.6f,
                2, -1, 1.0f
            ) ?: -1

            stormSoundStreamId = streamId
            if (streamId != -1) {
                activeStreams.add(streamId)
            }
        }
    }

    /**
     * Reproduce sonido de alarma del CDR con alta prioridad
     */
    fun playCDRAlarmSound() {
        // Not tracked in its own field, so only the general stop methods end this stream.
        if (isSoundEnabled && cdrAlarmSoundId != -1) {
            val streamId = soundPool?.play(
                cdrAlarmSoundId,
                1.0f,  // Volumen máximo
                1.0f,  // Volumen máximo
                3,     // Prioridad ALTA
                0,     // Sin loop (one-shot)
                1.0f   // Velocidad normal
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    /**
     * Restarts only a player that still exists; after stopBackgroundMusic or a full stop it is
     * null, so startBackgroundMusic is needed.
     */
    fun resumeBackgroundMusic() {
        if (isMusicEnabled) {
            try {
                mediaPlayer?.let { player ->
                    if (!player.isPlaying) {
                        player.start()
                        println("DEBUG: Música de fondo reanudada")
                    }
                }
            } catch (e: Exception) {
                println("ERROR reanudando música: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * Resetting to -1 makes a second call harmless. The stream is removed from activeStreams so
     * later full stops do not stop it again.
     */
    fun stopStormSound() {
        if (stormSoundStreamId != -1) {
            soundPool?.stop(stormSoundStreamId)
            activeStreams.remove(stormSoundStreamId)
            stormSoundStreamId = -1
        }
    }

    /**
     * Priority 3 matches the shark threat and win sounds, so under the stream cap these outlast
     * priority 1 effects such as steps.
     */
    fun playLightningSound() {
        if (isSoundEnabled && lightningSoundId != -1) {
            val streamId = soundPool?.play(
                lightningSoundId,
                0.9f,
                0.9f,
                3, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playCollectWaterSound() {
        if (isSoundEnabled && collectWaterSoundId != -1) {
            val streamId = soundPool?.play(
                collectWaterSoundId,
                0.8f,
                0.8f,
                1, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    /**
     * Priority 2, between the everyday effects and the alarm sounds.
     */
    fun playWaveCrashSound() {
        if (isSoundEnabled && waveCrashSoundId != -1) {
            val streamId = soundPool?.play(
                waveCrashSoundId,
                0.9f,
                0.9f,
                2, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playSharkThreatSound() {
        if (isSoundEnabled && sharkThreatSoundId != -1) {
            val streamId = soundPool?.play(
                sharkThreatSoundId,
                1.0f,
                1.0f,
                3, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    fun playWinSound() {
        if (isSoundEnabled && winSoundId != -1) {
            val streamId = soundPool?.play(
                winSoundId,
                1.0f,
                1.0f,
                3, 0, 1.0f
            )
            streamId?.let { activeStreams.add(it) }
        }
    }

    // Métodos para la alarma de peligro
    fun playDangerAlertSound() {
        if (isSoundEnabled && dangerAlertSoundId != -1) {
            // Same rule as the storm loop: only one alert loop is tracked at a time, so an older
            // one is stopped before its ID is overwritten.
            stopDangerAlertSound() // Detener cualquier alarma anterior

            val streamId = soundPool?.play(
                dangerAlertSoundId,
                0.7f,  // Volumen reducido para warning
                0.7f,
                2, -1, 1.0f  // Loop infinito (-1)
            ) ?: -1

            dangerAlertStreamId = streamId
            if (streamId != -1) {
                activeStreams.add(streamId)
            }
        }
    }

    /**
     * No-op when no alert is tracked; after it runs, playDangerAlertSound can start a fresh loop.
     */
    fun stopDangerAlertSound() {
        if (dangerAlertStreamId != -1) {
            soundPool?.stop(dangerAlertStreamId)
            activeStreams.remove(dangerAlertStreamId)
            dangerAlertStreamId = -1
        }
    }

    /**
     * Pausa todos los sonidos activos
     */
    fun pauseAllSounds() {
        // Pauses without releasing, so players and streams can continue later. resumeAllSounds
        // resumes only the pool; paused music needs resumeBackgroundMusic.
        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.pause()
                    println("DEBUG: Música de fondo pausada")
                }
            }

            stormMediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.pause()
                    println("DEBUG: Tormenta MediaPlayer pausada")
                }
            }

            soundPool?.autoPause()
            println("DEBUG: Todos los sonidos pausados correctamente")

        } catch (e: Exception) {
            println("ERROR pausando sonidos: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Detener sonidos con limpieza completa
     */
    fun stopAllSoundsAggressive() {
        // Stops in order: the two tracked loops, every recorded stream, a pool-wide pause, a sweep
        // over stream IDs 1 to 50, then the music players, which are released and nulled. After
        // this, resumeBackgroundMusic has nothing to resume, but the pool and sample IDs remain,
        // so effects still play.
        try {
            println("DEBUG: Iniciando parada AGRESIVA de todos los sonidos")

            // 1. Parar streams específicos primero
            if (stormSoundStreamId != -1) {
                soundPool?.stop(stormSoundStreamId)
                stormSoundStreamId = -1
                println("DEBUG: Storm stream parado")
            }

            if (dangerAlertStreamId != -1) {
                soundPool?.stop(dangerAlertStreamId)
                dangerAlertStreamId = -1
                println("DEBUG: Danger alert stream parado")
            }

            // 2. Parar todos los streams activos
            activeStreams.forEach { streamId ->
                try {
                    soundPool?.stop(streamId)
                    println("DEBUG: Stream $streamId parado")
                } catch (e: Exception) {
                    println("ERROR parando stream $streamId: ${e.message}")
                }
            }
            // Clearing after the loop means the loop streams stopped in step 1 are also dropped
            // from the list, even though step 1 did not remove them.
            activeStreams.clear()

            // 3. autoPause del SoundPool
            soundPool?.autoPause()
            println("DEBUG: SoundPool pausado")

            // 4. FUERZA BRUTA - Intentar parar cualquier stream que pueda estar colgando
            soundPool?.let { pool ->
                try {
                    // Intentar parar streams con IDs 1 a 50
                    for (i in 1..50) {
                        // Reaches streams that were started but never recorded, as long as their
                        // IDs fall in 1..50; IDs outside that range are not touched. Each stop has
                        // its own guard so one failure does not end the sweep.
                        try {
                            pool.stop(i)
                        } catch (e: Exception) {
                            // Ignorar - es normal que algunos fallen
                        }
                    }
                    println("DEBUG: Intentados parar todos los streams por fuerza bruta")
                } catch (e: Exception) {
                    println("ERROR en parada por fuerza bruta: ${e.message}")
                }
            }

            // 5. MediaPlayer principal - PARADA COMPLETA
            mediaPlayer?.let { player ->
                try {
                    // release runs even when the player is not playing, since a paused or prepared
                    // player still holds its resources.
                    if (player.isPlaying) {
                        player.stop()
                        println("DEBUG: MediaPlayer principal parado")
                    }
                    player.release()
                    println("DEBUG: MediaPlayer principal liberado")
                } catch (e: Exception) {
                    println("ERROR parando MediaPlayer: ${e.message}")
                }
            }
            // Nulled outside the try, so even a failed release leaves no reference to a released
            // player.
            mediaPlayer = null

            // 6. StormMediaPlayer - PARADA COMPLETA
            stormMediaPlayer?.let { player ->
                try {
                    if (player.isPlaying) {
                        player.stop()
                        println("DEBUG: StormMediaPlayer parado")
                    }
                    player.release()
                    println("DEBUG: StormMediaPlayer liberado")
                } catch (e: Exception) {
                    println("ERROR parando StormMediaPlayer: ${e.message}")
                }
            }
            stormMediaPlayer = null

            println("DEBUG: Parada AGRESIVA completada")

        } catch (e: Exception) {
            // Reached only when a step outside the inner guards throws. The pool is rebuilt empty,
            // so all effects stay silent until initialize loads them again.
            println("ERROR CRÍTICO en parada agresiva: ${e.message}")
            e.printStackTrace()

            // Si todo falla, recrear el SoundPool
            try {
                println("DEBUG: RECREANDO SoundPool como último recurso")

                // Liberar el SoundPool actual
                soundPool?.release()

                // Recrear desde cero
                soundPool = SoundPool.Builder()
                    .setMaxStreams(8)
                    .build()

                // Resetear IDs
                activeStreams.clear()
                // The IDs are reset because samples from the released pool do not exist in the new
                // one, and the loop stream IDs are cleared with them.
                resetSoundIds()

                println("DEBUG: SoundPool recreado")
            } catch (ex: Exception) {
                println("ERROR recreando SoundPool: ${ex.message}")
            }
        }
    }

    /**
     * Alias de stopAllSoundsAggressive
     */
    fun stopAllSounds() {
        // Kept as a second name; release calls it.
        stopAllSoundsAggressive()
    }

    /**
     * Reanuda todos los sonidos pausados
     */
    fun resumeAllSounds() {
        try {
            // Resumes only streams paused by autoPause, whether from pauseAllSounds or
            // setSoundEnabled(false); it does not touch background music.
            soundPool?.autoResume()
            println("DEBUG: Sonidos reanudados")
        } catch (e: Exception) {
            println("ERROR reanudando sonidos: ${e.message}")
            e.printStackTrace()
        }
    }

    // === MÚSICA DE FONDO ===

    /**
     * Inicia música de fondo de manera segura
     */
    fun startBackgroundMusic(context: Context?, musicRes: Int) {
        // While music is disabled, nothing is created or replaced.
        if (!isMusicEnabled) return

        try {
            // Siempre liberar la instancia anterior para evitar múltiples loops
            stopBackgroundMusic()

            // The given context takes priority; if it is null, the one saved by initialize is
            // used. If create returns null, mediaPlayer stays null and no music plays. The new
            // player loops at volume 0.4.
            mediaPlayer = MediaPlayer.create(context ?: appContext, musicRes)?.apply {
                isLooping = true
                setVolume(0.4f, 0.4f)
                start()
            }

            println("DEBUG: Música de fondo iniciada")
        } catch (e: Exception) {
            println("ERROR iniciando música: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Detener música con limpieza agresiva
     */
    fun stopBackgroundMusic() {
        // Stop before release, and only if playing, which keeps the stop call limited to a playing
        // player.
        mediaPlayer?.let { player ->
            try {
                if (player.isPlaying) {
                    player.stop() // Parar primero
                }
                player.release() // Luego liberar
                println("DEBUG: Música de fondo detenida y liberada")
            } catch (e: Exception) {
                println("ERROR parando música: ${e.message}")
                e.printStackTrace()
            }
        }
        // Nulled even if stop or release threw, so later calls never reach a released player.
        mediaPlayer = null // Muy importante
    }

    /**
     * Pausar música de fondo
     */
    fun pauseBackgroundMusic() {
        // Keeps the player, unlike stopBackgroundMusic, so resumeBackgroundMusic can continue from
        // the same position.
        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.pause()
                    println("DEBUG: Música de fondo pausada")
                }
            }
        } catch (e: Exception) {
            println("ERROR pausando música: ${e.message}")
            e.printStackTrace()
        }
    }



    // === CONTROL DE CONFIGURACIÓN ===

    fun setSoundEnabled(enabled: Boolean) {
        // Disabling stops the two loops outright and forgets their IDs, then pauses everything
        // else. Re-enabling resumes only paused one-shots, never the storm or alert loops, which
        // must be started again.
        isSoundEnabled = enabled
        if (!enabled) {
            stopStormSound()
            stopDangerAlertSound()
            soundPool?.autoPause()
        } else {
            soundPool?.autoResume()
        }
    }

    /**
     * Enabling only sets the flag; music does not start until startBackgroundMusic is called.
     */
    fun setMusicEnabled(enabled: Boolean) {
        isMusicEnabled = enabled
        if (!enabled) {
            stopBackgroundMusic()
        }
    }

    /**
     * Liberar todos los recursos
     */
    fun release() {
        // Streams are stopped before the pool is released. Once soundPool is null, isInitialized
        // returns false and every effect call does nothing until initialize runs again.
        try {
            println("DEBUG: Iniciando release() del SoundManager")

            // 1. Detener todos los sonidos primero
            stopAllSounds()

            // 2. Liberar SoundPool
            soundPool?.let { pool ->
                pool.release()
                println("DEBUG: SoundPool liberado")
            }
            soundPool = null

            // 3. Detener y liberar música de fondo
            stopBackgroundMusic()

            // 4. Liberar StormMediaPlayer
            stormMediaPlayer?.let { player ->
                try {
                    if (player.isPlaying) {
                        player.stop()
                    }
                    player.release()
                    println("DEBUG: StormMediaPlayer liberado")
                } catch (e: Exception) {
                    println("ERROR liberando stormMediaPlayer: ${e.message}")
                }
            }
            stormMediaPlayer = null

            // 5. Limpiar todas las referencias
            resetSoundIds()
            activeStreams.clear()

            println("DEBUG: SoundManager completamente liberado")
        } catch (e: Exception) {
            println("ERROR en release(): ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Resetear todos los IDs de sonido
     */
    private fun resetSoundIds() {
        // Also clears the two loop stream IDs, so the stop methods become no-ops.
        stepSoundId = -1
        collectSoundId = -1
        detectionSoundId = -1
        gameOverSoundId = -1
        stormSoundId = -1
        lightningSoundId = -1
        collectWaterSoundId = -1
        waveCrashSoundId = -1
        sharkThreatSoundId = -1
        winSoundId = -1
        dangerAlertSoundId = -1
        cdrAlarmSoundId = -1
        stormSoundStreamId = -1
        dangerAlertStreamId = -1
    }

    // === GETTERS PARA ESTADO ===

    fun isSoundEnabled(): Boolean = isSoundEnabled

    fun isMusicEnabled(): Boolean = isMusicEnabled

    /**
     * Counts eleven IDs; cdrAlarmSoundId is not among them, so with every clip loaded the result
     * is 11.
     */
    fun getLoadedSoundsCount(): Int {
        var count = 0
        if (stepSoundId != -1) count++
        if (collectSoundId != -1) count++
        if (detectionSoundId != -1) count++
        if (gameOverSoundId != -1) count++
        if (stormSoundId != -1) count++
        if (lightningSoundId != -1) count++
        if (collectWaterSoundId != -1) count++
        if (waveCrashSoundId != -1) count++
        if (sharkThreatSoundId != -1) count++
        if (winSoundId != -1) count++
        if (dangerAlertSoundId != -1) count++
        return count
    }

    /**
     * True from initialize until release or a failed rebuild. It says nothing about whether any
     * clip loaded; getLoadedSoundsCount reports that.
     */
    fun isInitialized(): Boolean {
        return soundPool != null
    }

    /**
     * Obtener número de streams activos
     */
    fun getActiveStreamsCount(): Int {
        // Size of activeStreams, which also includes ended one-shots and failed plays recorded as
        // 0, so it counts recorded plays since the last clear.
        return activeStreams.size
    }

    /**
     * Método de emergencia - forzar parada de todo
     */
    fun forceStopEverything() {
        // Steps run in sequence inside one try, so an exception in an early step, such as at a
        // music player, skips the pool steps that follow.
        try {
            println("DEBUG: FORZANDO parada completa de todos los sonidos")

            // Parar absolutamente todo
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null

            stormMediaPlayer?.stop()
            stormMediaPlayer?.release()
            stormMediaPlayer = null

            // The looping storm and alert streams are stopped before their IDs are forgotten, so no
            // later autoResume brings back a loop that nothing could stop. Other streams are only
            // paused, and sound IDs are kept.
            stopStormSound()
            stopDangerAlertSound()
            soundPool?.autoPause()

            // Limpiar todos los IDs y streams
            activeStreams.clear()
            stormSoundStreamId = -1
            dangerAlertStreamId = -1

            println("DEBUG: Parada forzada completada")
        } catch (e: Exception) {
            println("ERROR en parada forzada: ${e.message}")
        }
    }
}
