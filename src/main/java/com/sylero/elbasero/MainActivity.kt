package com.sylero.elbasero

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.sylero.elbasero.audio.SoundManager

class MainActivity : ComponentActivity() {
    private lateinit var soundManager: SoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inicializar SoundManager
        soundManager = SoundManager.getInstance()
        // This runs before setContent because ElBalseroApp receives this same instance. The
        // lifecycle callbacks below also need the lateinit field set.
        soundManager.initialize(this)

        setContent {
            ElBalseroTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Pasar el SoundManager a la app
                    ElBalseroApp(soundManager = soundManager)
                }
            }
        }
    }

    /**
     * Leaving the foreground ends the app. Audio is stopped first because killProcess ends this
     * process at once, so no later line runs.
     */
    override fun onPause() {
        super.onPause()
        println("DEBUG: onPause() - Parando audio y cerrando")

        // PASO 1: Parar audio INMEDIATAMENTE
        soundManager.stopAllSoundsAggressive()

        // PASO 2: Forzar parada total del audio
        soundManager.forceStopEverything()

        // PASO 3: Finalizar la actividad INMEDIATAMENTE
        finish()

        // PASO 4: Forzar salida completa del proceso
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onStop() {
        super.onStop()
        // Asegurar que todo se pare completamente
        soundManager.stopAllSoundsAggressive()
        soundManager.forceStopEverything()
        // Forzar cierre completo
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released before System.exit, which never returns.
        soundManager.release()
        // Forzar salida completa
        System.exit(0)
    }
}
