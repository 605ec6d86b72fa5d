/*
 * Runs the ocean crossing. The screen collects the ocean view model's state and flags, restarts
 * the run when it enters composition, and turns flag changes into the caller's navigation
 * callbacks through keyed LaunchedEffects. The HUD shows distance, raft health, energy and
 * supplies. The canvas draws the sea through drawOceanLevel, and rows of buttons pass steering,
 * speed and eating or drinking to the view model. A transition dialog with no dismiss path shows
 * while the view model raises showTransitionDialog, and only its button moves on to the next
 * phase. drawOceanLevel scales the model's field evenly to the canvas and draws storms, waves,
 * debris, sharks, then the raft with El Chacho on top.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.R
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.components.OceanFoodLabel
import com.sylero.elbasero.components.OceanSpeedLabel
import com.sylero.elbasero.components.OceanWaterLabel
import com.sylero.elbasero.model.OceanState
import com.sylero.elbasero.model.WaveType
import com.sylero.elbasero.viewmodel.OceanViewModel

/**
 * Must be called from composition because it reads LocalContext and uses remember.
 */
@Composable
private fun loadLevel3Sprites(): Level3Sprites {
    // The context is read from composition and captured by the key-less remember below, so the
    // sprites load once while this screen stays composed.
    val context = LocalContext.current

    return remember {
        Level3Sprites(
            // 🌊 OLAS según su tipo
            waveSmall = loadImageBitmapSafe(context, R.drawable.wave_small),
            waveMedium = loadImageBitmapSafe(context, R.drawable.wave_medium),
            waveStorm = loadImageBitmapSafe(context, R.drawable.storm_wave),

            // 🚣 BALSA según su salud
            raftGood = loadImageBitmapSafe(context, R.drawable.raft_complete),
            raftDamaged = loadImageBitmapSafe(context, R.drawable.raft_damaged),
            raftCritical = loadImageBitmapSafe(context, R.drawable.raft_critical),
            raftSinking = loadImageBitmapSafe(context, R.drawable.raft_sinking),

            // 🧑 CHACHO según su energía
            chachoRowing = loadImageBitmapSafe(context, R.drawable.chacho_rowing),
            chachoExhausted = loadImageBitmapSafe(context, R.drawable.chacho_exhausted),

            // ⛈️🦈 PELIGROS
            stormClouds = loadImageBitmapSafe(context, R.drawable.storm_clouds_dark),
            sharkFin = loadImageBitmapSafe(context, R.drawable.shark_fin),
            sharkFull = loadImageBitmapSafe(context, R.drawable.shark_sprite),
            debris = loadImageBitmapSafe(context, R.drawable.debris_sprite)
        )
    }
}

@Composable
fun OceanScreen(
    viewModel: OceanViewModel,
    onLevelComplete: () -> Unit,
    onGameOver: (String, String) -> Unit,
    onExit: () -> Unit
) {
    // remember keeps one manager reference across recompositions, and the restart effect passes it
    // to the view model.
    val soundManager = remember { SoundManager.getInstance() }
    // Each of these flows recomposes the screen when it changes. The two flags also re-key the
    // effects below.
    val oceanState by viewModel.oceanState.collectAsState()
    val isLevelComplete by viewModel.isLevelComplete.collectAsState()
    val showTransitionDialog by viewModel.showTransitionDialog.collectAsState()
    val transitionMessage by viewModel.transitionMessage.collectAsState()
    val level3Sprites = loadLevel3Sprites()

    // Keyed on Unit, so this runs once each time the screen enters composition. Coming back after
    // onExit starts a fresh run.
    LaunchedEffect(Unit) {
        // The view model lives from app start, so the run starts here, when the player arrives.
        // restartGame runs first, so the ambient sounds follow the new run.
        viewModel.restartGame()
        viewModel.setSoundManager(soundManager)
    }

    // Llegada a la mitad: el botón del diálogo lleva a la resistencia
    LaunchedEffect(isLevelComplete) {
        // The effect runs again whenever isLevelComplete changes, and also on first composition.
        // It only calls back when the flag is true, so a change back to false does nothing.
        if (isLevelComplete) {
            onLevelComplete()
        }
    }

    // Game Over: the reason is set before isGameActive turns false. The 50% stop keeps the game
    // active, so it never ends up here.
    LaunchedEffect(oceanState.isGameActive) {
        // Requiring a non-empty reason keeps an inactive state that has no reason from triggering
        // the game-over callback.
        if (!oceanState.isGameActive && viewModel.gameOverReason.isNotEmpty()) {
            onGameOver(viewModel.gameOverReason, viewModel.getFinalStats())
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D47A1))
    ) {
        // HUD del océano
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.7f),
                contentColor = Color.White
            )
        ) {
            Column(modifier = Modifier.padding(8.dp)) {
                // Float division gives the crossing's progress. For example, 450 of 900 m gives
                // 0.5, shown as 50%.
                val progress = oceanState.distance / oceanState.targetDistance
                Text(
                    text = "📍 ${oceanState.distance.toInt()} m / ${oceanState.targetDistance.toInt()} m  (${(progress * 100).toInt()}%)",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only the bar is clamped. The text above shows the raw ratio, so 950 of 900 m
                // reads 105% while the bar stays full.
                LinearProgressIndicator(
                    progress = { progress.coerceIn(0f, 1f) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    color = Color(0xFF4CAF50)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("🛶 Balsa: ${oceanState.balsaHealth}%", color = Color.White, fontSize = 12.sp)
                    Text("💪 Energía: ${oceanState.resources.energia}%", color = Color.White, fontSize = 12.sp)
                    // Each label object is built from the current state, and with() makes it the
                    // receiver for its invoke call inside this Row.
                    with(OceanFoodLabel(oceanState)) { invoke() }
                    with(OceanWaterLabel(oceanState)) { invoke() }
                }
                with(OceanSpeedLabel(oceanState)) { invoke() }
            }
        }

        // Zona de navegación
        Canvas(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            drawOceanLevel(oceanState, level3Sprites)
        }

        // Controles
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Each button only forwards the tap to the view model, which holds the limits for
                // position, speed and supplies.
                Button(onClick = { viewModel.moveUp() }) { Text("⬆️ Subir") }
                Button(onClick = { viewModel.moveDown() }) { Text("⬇️ Bajar") }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                Button(onClick = { viewModel.decreaseSpeed() }) { Text("🐢 Frenar") }
                Button(onClick = { viewModel.increaseSpeed() }) { Text("🚀 Acelerar") }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                Button(
                    onClick = { viewModel.consumeFood() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) { Text("🍎 Comer") }
                Button(
                    onClick = { viewModel.consumeWater() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) { Text("💧 Beber") }
                // Leaving does not reset the view model here; the restart effect starts a new run
                // on the next entry.
                OutlinedButton(onClick = onExit) { Text("🏠 Menú", color = Color.White) }
            }
        }
    }

    // Diálogo de transición a la resistencia
    if (showTransitionDialog) {
        // onDismissRequest is empty, so only proceedToResistanceLevel closes the dialog. The
        // message sits in a scrolling column, so long text stays readable.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button(
                    onClick = { viewModel.proceedToResistanceLevel() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800))
                ) {
                    Text("💪 ¡A RESISTIR!", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Text(text = transitionMessage, fontSize = 14.sp)
                }
            }
        )
    }
}

// =======================
// RENDERIZADO DEL OCÉANO
// =======================

/**
 * The model works in a field about 900 wide (obstacles spawn at x 900) and 400 high (the raft
 * moves from 50 to 350). It is scaled evenly to fit the canvas and centred vertically. Each body
 * is drawn over the box that OceanViewModel.checkCollisions gives it.
 */
private fun DrawScope.drawOceanLevel(state: OceanState, sprites: Level3Sprites) {
    // The field is fitted by the smaller ratio. A 1080 × 800 canvas gives min(1.2, 2.0) = 1.2, so
    // the field is 1080 × 480 and top = (800 − 480) / 2 = 160. Only the vertical axis is centred:
    // x is scaled from the left edge with no offset.
    val scale = minOf(size.width / 900f, size.height / 400f)
    val top = (size.height - 400f * scale) / 2

    // Places a body by its centre and half-extents in model units. With scale 1.2 and top 160, the
    // raft at (100, 200) with halves 50 × 30 gets the offset (60, 364) and a size of 120 × 72. A
    // null bitmap draws nothing; there is no fallback shape.
    fun drawBody(image: ImageBitmap?, x: Float, y: Float, halfWidth: Float, halfHeight: Float, alpha: Float = 1f) {
        image?.let {
            drawImage(
                it,
                dstOffset = IntOffset(((x - halfWidth) * scale).toInt(), (top + (y - halfHeight) * scale).toInt()),
                dstSize = IntSize((halfWidth * 2 * scale).toInt(), (halfHeight * 2 * scale).toInt()),
                alpha = alpha
            )
        }
    }

    // 1. Cielo y mar
    drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(
                Color(0xFF87CEEB),  // Celeste del cielo
                Color(0xFF1565C0),  // Azul profundo
                Color(0xFF0D47A1)
            )
        )
    )

    // 2. Tormentas activas
    state.storms.filter { it.isActive }.forEach { storm ->
        drawBody(sprites.stormClouds, storm.x, storm.y, 100f, 60f, alpha = storm.intensity.coerceIn(0.3f, 1f))
    }

    // 3. Olas por tipo
    state.waves.forEach { wave ->
        val image = when (wave.waveType) {
            // This when has no else branch, so a new WaveType value will not compile here until it
            // is given a sprite.
            WaveType.NORMAL -> sprites.waveSmall
            WaveType.BIG -> sprites.waveMedium
            WaveType.TSUNAMI -> sprites.waveStorm
        }
        drawBody(image, wave.x, wave.y, 40f, 30f)
    }

    // 4. Escombros
    state.debris.forEach { debris ->
        drawBody(sprites.debris, debris.x, debris.y, 20f, 20f)
    }

    // 5. Tiburones: aleta si pasan, tiburón entero si atacan
    state.sharks.forEach { shark ->
        drawBody(if (shark.isAttacking) sprites.sharkFull else sprites.sharkFin, shark.x, shark.y, 30f, 15f)
    }

    // 6. Balsa según su salud, con El Chacho encima
    val raft = when {
        // The branches run from highest to lowest health. 71 and up is intact, 41–70 damaged,
        // 16–40 critical, and 15 or less sinking; exactly 70 shows damaged.
        state.balsaHealth > 70 -> sprites.raftGood
        state.balsaHealth > 40 -> sprites.raftDamaged
        state.balsaHealth > 15 -> sprites.raftCritical
        else -> sprites.raftSinking
    }
    // The raft is drawn after all hazards, so it covers any that overlap it.
    drawBody(raft, state.balsaX, state.balsaY, 50f, 30f)
    // El Chacho is drawn last, 30 units above the raft's centre in a 30 × 40 box, so he sits on
    // top of it. Energy below 30 switches him to the exhausted sprite.
    drawBody(
        if (state.resources.energia < 30) sprites.chachoExhausted else sprites.chachoRowing,
        state.balsaX, state.balsaY - 30f, 15f, 20f
    )
}
