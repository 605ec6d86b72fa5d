/*
 * Runs a small survival loop for Chacho's water. A coroutine keyed on gameRunning takes 10 from
 * waterLevel every second. A button adds 20, up to a cap of 100. Reaching 0 flips gameRunning,
 * which shows the loss message and a restart button. Both values are remembered Compose state, so
 * each change redraws the screen, and restarting changes the effect's key, which starts the timer
 * again.
 */
package com.sylero.elbasero

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun ChachoGameScreen() {
    var waterLevel by remember { mutableStateOf(100) }
    var gameRunning by remember { mutableStateOf(true) }

    // Degradación: pierde 10 de agua cada segundo mientras el juego sigue
    LaunchedEffect(gameRunning) {
        // The loop reads waterLevel fresh on each pass, so water added by the button puts off the
        // loss. Changes come in steps of 10 and 20 with a cap of 100, so the level always lands
        // exactly on 0. For example, 100 left untouched reaches 0 after ten seconds.
        while (gameRunning && waterLevel > 0) {
            delay(1000) // 1 segundo
            waterLevel = waterLevel - 10
            if (waterLevel <= 0) {
                // This key change cancels the coroutine and relaunches it, and the new loop exits
                // at once because gameRunning is false.
                gameRunning = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Nivel de Agua de Chacho: $waterLevel", color = Color.White)
        Spacer(modifier = Modifier.height(16.dp))

        // Riego: +20 de agua, con tope en 100
        Button(onClick = {
            if (waterLevel < 100) {
                // The clamp comes after the addition, so 90 becomes 100 rather than 110.
                waterLevel = waterLevel + 20
                if (waterLevel > 100) {
                    waterLevel = 100
                }
            }
        }, content = ChachoGameScreenLambdas.giveWaterLabel)

        Spacer(modifier = Modifier.height(16.dp))

        // Pantalla de derrota
        if (!gameRunning) {
            Text("¡Chacho se murió de sed!", color = Color.Red)
            Button(onClick = {
                waterLevel = 100
                gameRunning = true
            }, content = ChachoGameScreenLambdas.restartLabel)
        }
    }
}
