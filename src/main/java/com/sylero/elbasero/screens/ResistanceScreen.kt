/*
 * Runs the raft-survival level and draws it on screen. ResistanceScreen reads the ViewModel's
 * state flows and starts sound and the level once. It reacts to state changes with sounds, screen
 * shake and the completion or game-over callbacks, and lays out the HUD, a tap-driven canvas,
 * overlay cards and the controls. The canvas calls drawLevel4ResistanceWithSprites, which paints
 * layers back to front in a fixed order through private DrawScope helpers. Each helper reads the
 * same ResistanceState, the sprite bundle loaded once by loadLevel4Sprites, and a clock in
 * milliseconds since the screen opened. Sprites come from loadImageBitmapSafe, which returns null
 * on any failure, so each draw step skips a missing image instead of failing, and many effects use
 * sin/cos of the clock or Random calls made while drawing, so they change on every redraw.
 */
package com.sylero.elbasero.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylero.elbasero.R
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.components.ResistanceControls
import com.sylero.elbasero.components.ResistanceHUD
import com.sylero.elbasero.components.SurvivalDecisionDialog
import com.sylero.elbasero.model.Lightning
import com.sylero.elbasero.model.RainDrop
import com.sylero.elbasero.model.ResistanceState
import com.sylero.elbasero.model.StormWave
import com.sylero.elbasero.model.SurvivalDecision
import com.sylero.elbasero.viewmodel.ResistanceViewModel
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Builds the whole sprite bundle inside a keyless remember, so every drawable is decoded on first
 * composition and the same bundle comes back on every later recomposition. Several fields share
 * one drawable: raftExcellent and raftGood, waveDeadly and tsunami, debris, seaweed and barrel,
 * and the coast, skyline, beach and flag fields. Each pair or group therefore always looks the
 * same. Any field can be null when its load fails.
 */
@Composable
fun loadLevel4Sprites(): Level4Sprites {
    val context = LocalContext.current

    return remember {
        Level4Sprites(
            // 🚣 BALSA SPRITES (con fallbacks)
            raftExcellent = loadImageBitmapSafe(context, R.drawable.raft_complete),
            raftGood = loadImageBitmapSafe(context, R.drawable.raft_complete),
            raftDamaged = loadImageBitmapSafe(context, R.drawable.raft_damaged),
            raftCritical = loadImageBitmapSafe(context, R.drawable.raft_critical),
            raftSinking = loadImageBitmapSafe(context, R.drawable.raft_sinking),

            // 🧑 CHACHO SPRITES (con fallbacks)
            chachoStrong = loadImageBitmapSafe(context, R.drawable.chacho_rowing),
            chachoTired = loadImageBitmapSafe(context, R.drawable.chacho_tired_sprite),
            chachoExhausted = loadImageBitmapSafe(context, R.drawable.chacho_exhausted),
            chachoCritical = loadImageBitmapSafe(context, R.drawable.chacho_seasick),
            chachoHappy = loadImageBitmapSafe(context, R.drawable.chacho_sailing),
            chachoNormal = loadImageBitmapSafe(context, R.drawable.chacho_sprite),
            chachoPraying = loadImageBitmapSafe(context, R.drawable.chacho_praying),

            // 🌊 OCEAN SLICES (con fallbacks existentes)
            waveSmall = loadImageBitmapSafe(context, R.drawable.wave_small),
            waveDangerous = loadImageBitmapSafe(context, R.drawable.wave_medium),
            waveDeadly = loadImageBitmapSafe(context, R.drawable.storm_wave),
            tsunami = loadImageBitmapSafe(context, R.drawable.storm_wave),
            whitefoam = loadImageBitmapSafe(context, R.drawable.wave_foam),
            splash = loadImageBitmapSafe(context, R.drawable.water_splash),

            // 💧 COLLECTIBLES (con fallbacks existentes)
            rainNormal = loadImageBitmapSafe(context, R.drawable.agua_bottle),
            rainCollectable = loadImageBitmapSafe(context, R.drawable.agua_bottle),
            foodFloating = loadImageBitmapSafe(context, R.drawable.collectable_water_sprite),
            debris = loadImageBitmapSafe(context, R.drawable.debris_sprite),

            // ⛈️ WEATHER (con fallbacks existentes)
            stormClouds = loadImageBitmapSafe(context, R.drawable.storm_clouds_dark),
            lightning = loadImageBitmapSafe(context, R.drawable.lightning_bolt),
            lightningStrike = loadImageBitmapSafe(context, R.drawable.lightning_bolt),

            // 🦈 MARINE LIFE (con fallbacks existentes)
            sharkFin = loadImageBitmapSafe(context, R.drawable.shark_fin),
            sharkAttacking = loadImageBitmapSafe(context, R.drawable.shark_sprite),
            seaweed = loadImageBitmapSafe(context, R.drawable.debris_sprite),
            barrel = loadImageBitmapSafe(context, R.drawable.debris_sprite),

            // 🏖️ FLORIDA PROGRESSIVE (con fallbacks existentes)
            floridaCoast = loadImageBitmapSafe(context, R.drawable.florida_coast),
            miamiSkyline = loadImageBitmapSafe(context, R.drawable.florida_coast),
            lighthouse = loadImageBitmapSafe(context, R.drawable.lighthouse),
            palmTrees = loadImageBitmapSafe(context, R.drawable.palm_trees),
            beach = loadImageBitmapSafe(context, R.drawable.florida_coast),
            chachoSwimming = loadImageBitmapSafe(context, R.drawable.chacho),
            flagUS = loadImageBitmapSafe(context, R.drawable.florida_coast),

            // 🚁 RESCUE (con fallbacks existentes)
            helicopter = loadImageBitmapSafe(context, R.drawable.helicopter_sprite),
            coastGuard = loadImageBitmapSafe(context, R.drawable.coast_guard),
            rescueBoat = loadImageBitmapSafe(context, R.drawable.rescue_boat),

            // 🌅 ENVIRONMENT (con fallbacks existentes)
            seagulls = loadImageBitmapSafe(context, R.drawable.seagull),
            foamTrail = loadImageBitmapSafe(context, R.drawable.water_splash),
            rainbow = loadImageBitmapSafe(context, R.drawable.sun_reflection),
            sunRays = loadImageBitmapSafe(context, R.drawable.sun_reflection),
            shadow = loadImageBitmapSafe(context, R.drawable.character_shadow)
        )
    }
}

// FUNCIÓN AUXILIAR SEGURA PARA CARGAR SPRITES CON VALIDACIÓN
internal fun loadImageBitmapSafe(
    context: Context,
    resourceId: Int
): ImageBitmap? {
    // The whole load sits inside one try. An exception from the resource lookup, from creating the
    // bitmap or from drawing becomes a null result instead of being thrown to the composable.
    return try {
        // ContextCompat.getDrawable throws Resources.NotFoundException for an unknown id, and the
        // catch below turns that into null as well.
        val drawable = ContextCompat.getDrawable(context, resourceId)
        if (drawable != null) {
            // A BitmapDrawable already holds a bitmap, so that bitmap is used directly and the
            // drawable is not rasterized again.
            val bitmap = if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else {
                // Convertir otros tipos de drawable a bitmap
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                // Other drawable types, such as vectors and shapes, are rasterized at their
                // intrinsic size onto a new ARGB_8888 bitmap. Bitmap.createBitmap throws
                // IllegalArgumentException when a width or height is zero or negative, as it is
                // for drawables with no intrinsic size, so those end up as null.
                val canvas = android.graphics.Canvas(bitmap)
                // A drawable paints only inside its bounds, so the bounds must be set to the full
                // canvas first or the bitmap would stay empty.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
            // Wraps the Android bitmap as a Compose ImageBitmap so that DrawScope.drawImage can
            // use it.
            bitmap.asImageBitmap()
        } else null
    } catch (e: Exception) {
        // A null result means no sprite. Every drawing helper guards with ?.let or a null check
        // and leaves that element out.
        null
    }
}

// Función principal
@Composable
fun ResistanceScreen(
    resistanceViewModel: ResistanceViewModel = viewModel(),
    onLevelComplete: () -> Unit,
    onGameOver: () -> Unit
) {
    // The context is captured on composition and passed to SoundManager initialization and to
    // background music playback.
    val context = LocalContext.current
    // remember keeps the instance returned on first composition, so every effect and click handler
    // in this screen talks to the same SoundManager.
    val soundManager = remember { SoundManager.getInstance() }
    // Each collectAsState turns a ViewModel flow into Compose state. Any emission recomposes this
    // function, which also recomputes currentTime and every pulse value derived from it below.
    val resistanceState by resistanceViewModel.resistanceState.collectAsState()
    val currentDecision by resistanceViewModel.currentDecision.collectAsState()
    val isLevelComplete by resistanceViewModel.isLevelComplete.collectAsState()
    // Only a non-empty reason counts as game over. The effect keyed on this value calls onGameOver
    // once the reason becomes non-empty.
    val gameOverReasonValue by resistanceViewModel.gameOverReason.collectAsState()
    val storyMessage by resistanceViewModel.storyMessage.collectAsState()
    // Called on every recomposition, but it returns the remembered bundle, so images are not
    // decoded again.
    val level4Sprites = loadLevel4Sprites()
    // The offset applied to the whole screen. Only the storm-intensity effect below writes it.
    var screenShake by remember { mutableStateOf(Offset.Zero) }
    // Milliseconds since the screen opened, read anew on every recomposition, which each game tick
    // brings, so the pulses, sways and rain move. Counting from the opening keeps the value small
    // enough for the Float math below.
    val startTime = remember { System.currentTimeMillis() }
    val currentTime = System.currentTimeMillis() - startTime


    // This and the next Unit-keyed effect both launch on first composition as separate coroutines.
    // This one prepares sound, hands the manager to the ViewModel and starts the background music
    // track.
    LaunchedEffect(Unit) {
        soundManager.initialize(context)
        resistanceViewModel.setSoundManager(soundManager)
        soundManager.startBackgroundMusic(context, R.raw.prende_la_vela)
    }

    // Repeats initialize and setSoundManager in its own coroutine before starting the level. The
    // level start therefore never depends on the first effect having run before it.
    LaunchedEffect(Unit) {
        // Inicializar SoundManager y ViewModel
        soundManager.initialize(context)
        resistanceViewModel.setSoundManager(soundManager)
        // Starts the level only after the ViewModel has its SoundManager, so sounds played at
        // level start have a manager to play through.
        resistanceViewModel.startResistanceLevel()
    }

    // Efecto visual de sacudida de pantalla durante tormenta
    LaunchedEffect(resistanceState.stormIntensity) {
        // The effect restarts each time stormIntensity changes. Only values above 0.7 shake the
        // screen.
        if (resistanceState.stormIntensity > 0.7f) {
            // Maps intensity 0.7–1.0 to a spread of 0–6, and each axis gets a random value within
            // ±half of that. At 0.85 the spread is 3, so each axis moves up to ±1.5 dp. The offset
            // is picked once per change and then held, so the screen jumps with each change rather
            // than vibrating continuously.
            val intensity = (resistanceState.stormIntensity - 0.7f) * 20f
            screenShake = Offset(
                x = (Random.nextFloat() - 0.5f) * intensity,
                y = (Random.nextFloat() - 0.5f) * intensity
            )
        } else {
            // Resets the offset when intensity falls to 0.7 or below, so the screen settles back
            // in place.
            screenShake = Offset.Zero
        }
    }

    // Gestionar sonidos ambientales y tormentas
    LaunchedEffect(resistanceState.isInStorm) {
        // Keyed on isInStorm, so it also runs on first composition. When the level starts outside
        // a storm, stopStormSound is called right away.
        if (resistanceState.isInStorm) {
            soundManager.playStormSound()
        } else {
            soundManager.stopStormSound()
        }
    }

    // Gestionar completado de nivel (llegada a Florida)
    LaunchedEffect(isLevelComplete) {
        // Runs on every change of the flag but acts only when it is true. Sounds are stopped
        // before the win jingle plays, and the navigation callback comes last.
        if (isLevelComplete) {
            soundManager.stopAllSounds()
            soundManager.playWinSound()
            onLevelComplete()
        }
    }

    // Gestionar Game Over (balsa hundida)
    LaunchedEffect(gameOverReasonValue) {
        // Stops all other sounds before the game-over sound, then hands control to the caller
        // through onGameOver.
        if (gameOverReasonValue.isNotEmpty()) {
            soundManager.stopAllSounds()
            soundManager.playGameOverSound()
            onGameOver()
        }
    }

    // Alertas de peligro
    LaunchedEffect(resistanceState.balsaCondition) {
        // The alert plays only while the condition is strictly between 0 and 20, and stops at 0
        // and at 20 or above. The effect reruns on each change, so every further drop inside the
        // range, such as 19 to 18, calls playDangerAlertSound again.
        if (resistanceState.balsaCondition < 20 && resistanceState.balsaCondition > 0) {
            soundManager.playDangerAlertSound()
        } else {
            soundManager.stopDangerAlertSound()
        }
    }

    // Box principal
    Box(
        modifier = Modifier
            .fillMaxSize()
            .offset(x = screenShake.x.dp, y = screenShake.y.dp)
    ) {
        // Columna interna para organizar elementos
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // HUD avanzado para supervivencia
            ResistanceHUD(
                state = resistanceState,
                onUseFood = {
                    resistanceViewModel.useFood()
                    soundManager.playCollectSound()
                },
                onUseWater = {
                    resistanceViewModel.useWater()
                    soundManager.playCollectWaterSound()
                },
                onUseImprovisedResource = {
                    resistanceViewModel.useImprovisedResource()
                    soundManager.playCollectWaterSound()
                }
            )

            // Zona de juego con navegación táctil
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(
                        brush = if (resistanceState.isInStorm) {
                            // In a storm the gradient starts almost black. Both gradients end in
                            // the same deep blue. The canvas above paints its own full-size
                            // gradient with a translucent lower end, so this background shows
                            // mostly toward the bottom.
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFF1A1A1A),        // Gris casi negro de tormenta
                                    Color(0xFF263238),        // Gris azulado oscuro
                                    Color(0xFF37474F),        // Gris azulado
                                    Color(0xFF01579B)         // Azul profundo
                                )
                            )
                        } else {
                            // The calm-weather gradient runs from a lighter blue-grey down to the
                            // same deep blue as the storm gradient.
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color(0xFF263238),        // Gris azulado oscuro
                                    Color(0xFF37474F),        // Gris azulado
                                    Color(0xFF455A64),        // Gris azulado claro
                                    Color(0xFF01579B)         // Azul profundo
                                )
                            )
                        }
                    )
            ) {
                // Ocean marino completamente sprite-ado
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // Splits the play area by height. A tap above the midline calls
                            // moveBalsaUp, and a tap at or below it calls moveBalsaDown. With a
                            // 1000 px tall area, y = 499 moves up and y = 500 moves down. The step
                            // sound plays before the move.
                            detectTapGestures { offset ->
                                soundManager.playStepSound()
                                if (offset.y < size.height / 2) {
                                    resistanceViewModel.moveBalsaUp()
                                } else {
                                    resistanceViewModel.moveBalsaDown()
                                }
                            }
                        }
                ) {
                    // The draw lambda reads resistanceState and currentTime, so the scene is
                    // redrawn whenever the state emits and this function recomposes.
                    drawLevel4ResistanceWithSprites(
                        state = resistanceState,
                        sprites = level4Sprites,
                        soundManager = soundManager,
                        currentTime = currentTime
                    )
                }

                // Efectos de estado superpuestos
                if (resistanceState.isInStorm) {
                    // Oscurecer la pantalla según la intensidad de la tormenta
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = resistanceState.stormIntensity * 0.4f))
                    )

                    // A separate canvas stacked above the darkening box draws the rain streaks,
                    // but only during a storm.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawRainOverlay(resistanceState.stormIntensity, currentTime)
                    }
                }

                // Progreso hacia Florida si visible
                if (resistanceState.floridaVisibility > 0f) {
                    // Swings between 0.4 and 1.0 with a period of about 1257 ms (2π / 0.005).
                    // Multiplied by floridaVisibility it gives the card's alpha, so at visibility
                    // 0.5 the card pulses between 0.2 and 0.5.
                    val hopePulse = sin(currentTime * 0.005f) * 0.3f + 0.7f

                    // The card sits at the top-end corner, so it does not cover the raft area or
                    // the centered story card.
                    Card(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .alpha(resistanceState.floridaVisibility * hopePulse),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF4CAF50).copy(alpha = 0.8f)
                        )
                    ) {
                        // The percentage is truncated: visibility 0.857 shows 85%. The second line
                        // of text switches to the closer message only above 0.8.
                        Text(
                            text = "🏖️ ¡FLORIDA!\n${(resistanceState.floridaVisibility * 100).toInt()}% visible\n${if (resistanceState.floridaVisibility > 0.8f) "¡Casi llegamos!" else "¡Tierra a la vista!"}",
                            modifier = Modifier.padding(12.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Mensajes de la historia
                if (storyMessage.isNotEmpty()) {
                    // Pulses between 0.6 and 1.0 with a period of about 628 ms, twice as fast as
                    // the Florida card.
                    val messagePulse = sin(currentTime * 0.01f) * 0.2f + 0.8f

                    // The story card is centered and almost opaque, so its text stays readable
                    // over any scene.
                    Card(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(32.dp)
                            .alpha(messagePulse),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Black.copy(alpha = 0.9f)
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                    ) {
                        Text(
                            text = storyMessage,
                            modifier = Modifier.padding(16.dp),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontStyle = FontStyle.Italic,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Indicadores críticos
                if (resistanceState.balsaCondition < 20 || resistanceState.energy < 15f) {
                    // abs(sin) runs from 0 to 1 and repeats about every 157 ms (π / 0.02). This
                    // warning shows when the raft condition is below 20 or energy is below 15.
                    val criticalPulse = abs(sin(currentTime * 0.02f))

                    // A full-screen red wash whose alpha peaks at 0.3, in step with the warning
                    // card.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Red.copy(alpha = criticalPulse * 0.3f))
                    )

                    // The card shares the same pulse as the red wash, so both fade in and out
                    // together.
                    Card(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(16.dp)
                            .alpha(criticalPulse),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Red.copy(alpha = 0.9f)
                        )
                    ) {
                        // The first match wins. A condition below 10 outranks low energy. With
                        // condition 15 and energy 12 neither of the first two matches, so the
                        // generic message shows. The "exhausted" text appears only when energy is
                        // below 10 and the condition is at least 10.
                        Text(
                            text = "⚠️ ¡PELIGRO CRÍTICO! ⚠️\n${
                                when {
                                    resistanceState.balsaCondition < 10 -> "¡La balsa se desintegra!"
                                    resistanceState.energy < 10f -> "¡El Chacho está exhausto!"
                                    else -> "¡Situación desesperada!"
                                }
                            }",
                            modifier = Modifier.padding(12.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // Controles mejorados
            ResistanceControls(
                state = resistanceState,
                onMoveUp = {
                    soundManager.playStepSound()
                    resistanceViewModel.moveBalsaUp()
                },
                onMoveDown = {
                    soundManager.playStepSound()
                    resistanceViewModel.moveBalsaDown()
                }
            )
        }

        // Diálogos de decisiones IMPORTANTES - FUERA del Column pero DENTRO del Box
        currentDecision?.let { decision ->
            SurvivalDecisionDialog(
                decision = decision,
                onDecision = { option ->
                    soundManager.playCollectSound()
                    resistanceViewModel.makeDecision(option)
                }
            )
        }
    }
}



// =======================
// RENDERIZADO POTENCIADO CON SPRITES
// =======================

private fun DrawScope.drawLevel4ResistanceWithSprites(
    state: ResistanceState,
    sprites: Level4Sprites,
    soundManager: SoundManager,
    currentTime: Long
) {
    // 1. Océano dinámico con elementos de la costa progresiva
    drawDynamicOceanBackground(state, sprites, currentTime)

    // 2. Elementos costeros que emergen progresivamente
    drawFloridaProgressiveElements(state, sprites, currentTime)

    // 3. Océano despiadado con formas 3D mejoradas
    drawStormyOcean(state.stormIntensity, currentTime)

    // 4. Olas detalladas con rompientes
    state.waves.forEach { wave ->
        drawStormWave(wave, sprites, currentTime)
    }

    // 5. Lluvia con partículas de agua realistas
    state.rainDrops.forEach { rain ->
        drawRainDrop(rain, sprites, currentTime)
    }

    // 6. Rayos con efectos dramáticos
    state.lightningStrikes.forEach { lightning ->
        drawLightning(lightning, sprites, currentTime)
    }

    // 7. Peligros marinos mejorados
    drawMarineHazards(state, sprites, soundManager, currentTime)

    // 8. Recursos flotantes con brillos
    drawFloatingResources(state, sprites, currentTime)

    // Later draws cover earlier ones. The arrival scene is painted after hazards and resources and
    // before the raft, so the raft and its particles always stay in front of the coast.
    if (state.floridaVisibility > 0f) {
        drawMiamiArrival(state, sprites, currentTime)
    }

    // 9. Balsa y Chacho
    drawRaftAndChacho(state, sprites, currentTime)

    // 10. Efectos de partículas ambientales
    drawParticleEffects(state, currentTime)
}

// =========================
// 🌊 FONDO DINÁMICO DEL OCÉANO
// =========================
private fun DrawScope.drawDynamicOceanBackground(
    state: ResistanceState,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Color del agua cambia según proximidad a Florida
    val progress = state.distance / state.targetDistance
    // Thresholds are checked from highest to lowest on the fraction of distance covered. For
    // example, progress 0.65 fails 0.8, passes 0.6 and picks the second blue.
    val waterColor = when {
        progress > 0.8f -> Color(0xFF4FC3F7) // Azul claro cerca de Florida
        progress > 0.6f -> Color(0xFF29B6F6) // Azul más cálido
        progress > 0.4f -> Color(0xFF1E88E5) // Azul medio
        else -> Color(0xFF1565C0) // Azul profundo inicial
    }

    // Gradiente de agua vibrante con cielo visible
    val oceanGradient = if (state.isInStorm) {
        // océano oscuro de tormenta
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF1A1A1A),  // Cielo tormentoso casi negro
                Color(0xFF263238),  // Gris azulado oscuro
                waterColor.copy(alpha = 0.7f)
            )
        )
    } else {
        // océano azul vibrante
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFF87CEEB),  // Celeste del cielo
                waterColor,         // Agua según distancia
                waterColor.copy(alpha = 0.8f)
            )
        )
    }

    // A full-size rectangle is painted first, so each frame starts from a fresh background and
    // every later layer draws on top of it.
    drawRect(
        brush = oceanGradient,
        topLeft = Offset.Zero,
        size = size
    )

    // Reflejos de sol si está despejado
    if (progress > 0.5f && !state.isInStorm) {
        // Three sun sprites sit at 60%, 75% and 90% of the width, near the top. Their alpha grows
        // with progress: at 0.7 it is 0.42.
        sprites.sunRays?.let { sunSprite ->
            repeat(3) { i ->
                drawImage(
                    sunSprite,
                    dstOffset = IntOffset(
                        (size.width * (0.6f + i * 0.15f)).toInt(),
                        (size.height * 0.1f).toInt()
                    ),
                    dstSize = IntSize(100, 200),
                    alpha = progress * 0.6f
                )
            }
        }
    }

    // Arcoíris si las condiciones son perfectas
    if (state.stormIntensity < 0.1f && state.gameTime > 30000 && sprites.rainbow != null) {
        // Needs storm intensity below 0.1 and gameTime above 30000. The glow swings from 0.4 to
        // 1.0, giving alpha 0.24–0.6. The sprite is stretched to 40% of the width at a fixed 100
        // px height.
        val rainbowGlow = sin(currentTime * 0.002f) * 0.3f + 0.7f
        drawImage(
            sprites.rainbow,
            dstOffset = IntOffset(
                (size.width * 0.3f).toInt(),
                (size.height * 0.2f).toInt()
            ),
            dstSize = IntSize((size.width * 0.4f).toInt(), 100),
            alpha = rainbowGlow * 0.6f
        )
    }
}

// =========================
// 🏖️ ELEMENTOS PROGRESIVOS DE FLORIDA
// =========================
private fun DrawScope.drawFloridaProgressiveElements(
    state: ResistanceState,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Nubes

    if (state.isInStorm) {
        // Three clouds are placed at 20%, 50% and 80% of the width. Each sways ±20 px on the same
        // slow sine, offset by i radians, and gets darker as storm intensity rises (alpha
        // intensity × 0.8).
        sprites.stormClouds?.let { clouds ->
            repeat(3) { i ->
                drawImage(
                    clouds,
                    dstOffset = IntOffset(
                        (size.width * (0.2f + i * 0.3f) + sin(currentTime * 0.001f + i) * 20f).toInt(),
                        (size.height * 0.1f).toInt()
                    ),
                    dstSize = IntSize(120, 80),
                    alpha = state.stormIntensity * 0.8f
                )
            }
        }
    } else {
        // Sol si no hay tormenta
        sprites.sunRays?.let { sun ->
            val sunIntensity = (1f - state.stormIntensity) * 0.6f
            // sunIntensity is (1 − storm) × 0.6, so the sun shows only while storm intensity is
            // below about 0.83. At 0.5 it is drawn at alpha 0.3.
            if (sunIntensity > 0.1f) {
                drawImage(
                    sun,
                    dstOffset = IntOffset(
                        (size.width * 0.8f).toInt(),
                        (size.height * 0.0f).toInt()
                    ),
                    dstSize = IntSize(100, 100),
                    alpha = sunIntensity
                )
            }
        }
    }

    // Gaviotas que aparecen cerca de la costa
    if (state.floridaVisibility > 0.3f) {
        // Requires visibility above 0.3. The gull follows a small loop around 70% of the width and
        // 20% of the height, with ±50 px horizontal and ±30 px vertical swing.
        sprites.seagulls?.let { seagull ->
            if ((currentTime / 2000) % 3 == 0L) { // Visibles 2 de cada 6 segundos
                val seagullX = size.width * 0.7f + sin(currentTime * 0.003f) * 50f
                val seagullY = size.height * 0.2f + cos(currentTime * 0.002f) * 30f

                drawImage(
                    seagull,
                    dstOffset = IntOffset(seagullX.toInt(), seagullY.toInt()),
                    dstSize = IntSize(30, 20),
                    alpha = state.floridaVisibility
                )
            }
        }
    }
}

// 🏖️ LLEGADA ESPECTACULAR A MIAMI
private fun DrawScope.drawMiamiArrival(
    state: ResistanceState,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Each element below has its own visibility threshold, so the coast builds up in stages. The
    // coast appears above 0.3, skyline and gulls above 0.4, palms above 0.5, the lighthouse above
    // 0.6, the beam and beach above 0.7, city lights and flag above 0.8, and the helicopter above
    // 0.9.
    val proximityFactor = state.floridaVisibility
    val time = currentTime.toFloat()

    // Movimiento sutil de la costa
    val coastOffset = sin(time * 0.003f) * 8f

    // 🔍 PROGRESIÓN: La costa se ve desde lejos, cada vez más cerca
    if (proximityFactor > 0.4f) {
        // skylineAlpha rescales visibility 0.4–1.0 onto 0–1, so visibility 0.7 gives alpha 0.5.
        sprites.miamiSkyline?.let { miami ->
            val skylineAlpha = ((proximityFactor - 0.4f) / 0.6f).coerceIn(0f, 1f)
            drawImage(
                miami,
                dstOffset = IntOffset(
                    (size.width * 0.5f).toInt(),
                    ((size.height * 0.1f) + coastOffset).toInt()
                ),
                dstSize = IntSize(
                    (size.width * 0.5f).toInt(),
                    (size.height * 0.3f).toInt()
                ),
                alpha = (skylineAlpha)
            )

            // Luces de la ciudad cuando ya se ve muy cerca
            if (proximityFactor > 0.8f) {
                // Five lights run on a diagonal from 60% to 92% of the width and 15% to 23% of the
                // height. Each glows between 0.2 and 0.8, shifted by one radian per light. They
                // sit inside the skyline block, so without the skyline sprite they are not drawn.
                repeat(5) { i ->
                    val lightX = size.width * (0.6f + i * 0.08f)
                    val lightY = size.height * (0.15f + i * 0.02f)
                    val lightGlow = sin(time * 0.01f + i) * 0.3f + 0.5f

                    drawCircle(
                        color = Color.Yellow.copy(alpha = lightGlow * proximityFactor),
                        radius = 8f,
                        center = Offset(lightX, lightY)
                    )
                }
            }
        }
    }

    // The base coast sprite is drawn after the skyline, at 60% of the width and 40% of the height,
    // and overlaps the skyline's lower part. Its alpha equals visibility.
    sprites.floridaCoast?.let { base ->
        if (proximityFactor > 0.3f) {
            drawImage(
                base,
                dstOffset = IntOffset(
                    (size.width * 0.6f).toInt(),
                    ((size.height * 0.4f) + coastOffset).toInt()
                ),
                dstSize = IntSize(
                    (size.width * 0.4f).toInt(),
                    (size.height * 0.2f).toInt()
                ),
                alpha = proximityFactor
            )
        }
    }

    // 🌴 PALMERAS - Se mueven con la brisa
    sprites.palmTrees?.let { palm ->
        if (proximityFactor > 0.5f) {
            // Four palms sit at 65%, 73%, 81% and 89% of the width. The sway amplitude scales with
            // visibility, reaching ±6 px at 1.0, and each palm is shifted by one radian.
            repeat(4) { i ->
                val palmSway = sin(time * 0.004f + i) * 6f * proximityFactor
                drawImage(
                    palm,
                    dstOffset = IntOffset(
                        (size.width * (0.65f + i * 0.08f) + palmSway).toInt(),
                        ((size.height * 0.45f) + coastOffset).toInt()
                    ),
                    dstSize = IntSize(40, 120),
                    alpha = proximityFactor
                )
            }
        }
    }

// 🗼 FARO - Con luz giratoria
    if (proximityFactor > 0.6f) {
        // The lighthouse moves with coastOffset like the other coast sprites, so it bobs with the
        // shoreline.
        sprites.lighthouse?.let { lighthouse ->
            val lighthouseX = size.width * 0.75f
            val lighthouseY = size.height * 0.25f + coastOffset

            drawImage(
                lighthouse,
                dstOffset = IntOffset(lighthouseX.toInt(), lighthouseY.toInt()),
                dstSize = IntSize(50, 100),
                alpha = proximityFactor
            )

            // Luz giratoria del faro
            if (proximityFactor > 0.7f) {
                // The angle grows by 0.02 rad per ms, so the beam turns a full circle about every
                // 314 ms. The beam length scales with visibility and reaches 150 px at 1.0.
                val beamAngle = time * 0.02f
                val beamLength = 150f * proximityFactor

                val beamEndX = lighthouseX + cos(beamAngle) * beamLength
                // The vertical part is scaled by 0.4, so the beam tip traces a flattened ellipse.
                // The start point is the middle of the 50 × 100 sprite, at +25 and +50.
                val beamEndY = lighthouseY + 50f + sin(beamAngle) * beamLength * 0.4f

                drawLine(
                    color = Color.White.copy(alpha = proximityFactor * 0.6f),
                    start = Offset(lighthouseX + 25f, lighthouseY + 50f),
                    end = Offset(beamEndX, beamEndY),
                    strokeWidth = 8f
                )
            }
        }
    }

// 🇺🇸 BANDERA DE ESTADOS UNIDOS - Ondeando en el viento
    if (proximityFactor > 0.8f) {
        // The flag field loads the coast drawable. It shifts ±5 px horizontally on a sine to
        // suggest wind.
        sprites.flagUS?.let { flag ->
            val windEffect = sin(time * 0.01f) * 5f
            drawImage(
                flag,
                dstOffset = IntOffset(
                    (size.width * 0.8f + windEffect).toInt(),
                    ((size.height * 0.3f) + coastOffset).toInt()
                ),
                dstSize = IntSize(60, 40),
                alpha = proximityFactor
            )
        }
    }

// 🚁 HELICÓPTERO DE RESCATE ESPECTACULAR - Círculos de rescate
    if (proximityFactor > 0.9f) {
        // The helicopter loops within ±40 px horizontally and ±20 px vertically around 70% of the
        // width and 20% of the height.
        sprites.helicopter?.let { heli ->
            val heliX = size.width * 0.7f + sin(time * 0.008f) * 40f
            val heliY = size.height * 0.2f + cos(time * 0.006f) * 20f

            drawImage(
                heli,
                dstOffset = IntOffset(heliX.toInt(), heliY.toInt()),
                dstSize = IntSize(100, 50),
                alpha = proximityFactor
            )

            // Círculos de búsqueda del helicóptero
            val spotlightRadius = 80f + sin(time * 0.015f) * 20f
            // The spotlight is centered 50 px right of the sprite's left edge and 60 px down, just
            // below the 100 × 50 sprite. Its radius breathes between 60 and 100 px.
            drawCircle(
                color = Color.White.copy(alpha = proximityFactor * 0.4f),
                radius = spotlightRadius,
                center = Offset(heliX + 50f, heliY + 60f)
            )

            // Líneas de búsqueda
            repeat(4) { i ->
                val angle = time * 0.1f + i * 1.57f
                val lineEndX = heliX + 50f + cos(angle) * 30f
                val lineEndY = heliY + 10f + sin(angle) * 8f

                drawLine(
                    color = Color.Gray.copy(alpha = 0.6f),
                    start = Offset(heliX + 50f, heliY + 10f),
                    end = Offset(lineEndX, lineEndY),
                    strokeWidth = 3f
                )
            }
        }
    }

// 🦅 GAVIOTAS VOLANDO ALREDEDOR - Señal de tierra cerca
    if (proximityFactor > 0.4f) {
        // Six gulls spread from 60% to 90% of the width. Each drifts ±30 px horizontally and ±20
        // px vertically, shifted by one radian per gull.
        sprites.seagulls?.let { gull ->
            repeat(6) { i ->
                val gullX = size.width * (0.6f + i * 0.06f) + sin(time * 0.005f + i) * 30f
                val gullY = size.height * (0.2f + i * 0.03f) + cos(time * 0.003f + i) * 20f

                drawImage(
                    gull,
                    dstOffset = IntOffset(gullX.toInt(), gullY.toInt()),
                    dstSize = IntSize(25, 15),
                    alpha = proximityFactor * 0.8f
                )
            }
        }
    }

// 🌊 OLAS ROMPIENDO EN LA ARENA
    if (proximityFactor > 0.7f) {
        // Uses coastOffset so the beach line moves with the coast sprites.
        val waveY = size.height * 0.6f + coastOffset
        // A 20 px golden band runs from 65% of the width to the right edge.
        drawLine(
            color = Color(0xFFFFC107).copy(alpha = proximityFactor), // Arena dorada
            start = Offset(size.width * 0.65f, waveY),
            end = Offset(size.width, waveY),
            strokeWidth = 20f
        )

        // Espuma de la ola
        repeat(10) { i ->
            val foamX = size.width * (0.65f + i * 0.035f)
            // Each of the ten foam dots gets a new random vertical jitter of ±5 px on every
            // redraw, so the foam flickers.
            drawCircle(
                color = Color(0xFFFFD54F).copy(alpha = proximityFactor * 0.6f),
                radius = 3f,
                center = Offset(foamX, waveY + Random.nextFloat() * 10f - 5f)
            )
        }
    }
}

// =========================
// 🚣 BALSA Y CHACHO
// =========================
private fun DrawScope.drawRaftAndChacho(
    state: ResistanceState,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Posición base y animaciones
    val baseX = state.balsaX
    // balsaX and balsaY are used as the raft's center in canvas pixels. Shadow, raft, figure,
    // splashes and trail are all offset from this point.
    val baseY = state.balsaY
    // The oceanBob line below sways ±8 px with a period of about 785 ms. Raft, ring, figure and
    // aura all add it, so they rise and fall together.
    val time = currentTime.toFloat()

    // Movimiento realista con física de olas
    val oceanBob = sin(time * 0.008f) * 8f

    // SOMBRA DE LA BALSA
    sprites.shadow?.let { shadow ->
        drawImage(
            shadow,
            dstOffset = IntOffset(
                (baseX - 70f).toInt(),
                (baseY + 40f).toInt()
            ),
            dstSize = IntSize(180, 60),
            alpha = 0.4f
        )
    }

    // SELECCIONAR SPRITE DE BALSA SEGÚN ESTADO
    val raftSprite = when {
        // Comparisons are strict, so condition 80 picks raftGood, not raftExcellent, and 20 picks
        // raftSinking. The first two sprites share a drawable, so only the change at 60 shows on
        // screen.
        state.balsaCondition > 80 -> sprites.raftExcellent
        state.balsaCondition > 60 -> sprites.raftGood
        state.balsaCondition > 40 -> sprites.raftDamaged
        state.balsaCondition > 20 -> sprites.raftCritical
        else -> sprites.raftSinking
    }

    // BALSA MÁS GRANDE Y DETALLADA
    raftSprite?.let { raft ->
        // Efectos de desgaste visual
        val decayAlpha = if (state.balsaCondition < 30) {
            // Below condition 30 the raft flickers with an alpha between 0.5 and 0.9. Otherwise it
            // is fully opaque.
            0.7f + sin(time * 0.02f) * 0.2f // Parpadeo cuando está destrozada
        } else 1f

        // The 150 × 75 sprite is offset by half its size, −75 and −37, so it is centered on the
        // raft point plus the bob.
        drawImage(
            raft,
            dstOffset = IntOffset(
                (baseX - 75f).toInt(),
                (baseY - 37f + oceanBob).toInt()
            ),
            dstSize = IntSize(150, 75), // MÁS GRANDE
            alpha = decayAlpha
        )

        // Círculo protector de la balsa
        val protectionColor = when {
            // The ring uses thresholds of 60 and 30, which differ from the sprite's thresholds.
            // Condition 50, for example, shows the damaged sprite with a yellow ring.
            state.balsaCondition > 60 -> Color.Green
            state.balsaCondition > 30 -> Color.Yellow
            else -> Color.Red
        }

        // The ring is drawn inside the raft block, so it disappears along with the raft when the
        // selected raft sprite is null.
        drawCircle(
            color = protectionColor.copy(alpha = 0.5f),
            radius = 85f,
            center = Offset(baseX, baseY + oceanBob),
            style = Stroke(width = 4f)
        )
    }

    // CHACHO HUMANO GANADOR
    val chachoSprite = when {
        // The first match wins. Visibility above 0.8 overrides even a condition below 10. Morale
        // is checked only once energy is 25 or less: energy 20 with morale 10 gives chachoPraying,
        // and energy 20 with morale 40 gives chachoCritical.
        state.floridaVisibility > 0.8f -> sprites.chachoHappy
        state.balsaCondition < 10 -> sprites.chachoSwimming
        state.energy > 70f -> sprites.chachoStrong
        state.energy > 50f -> sprites.chachoTired
        state.energy > 25f -> sprites.chachoExhausted
        state.morale < 20f -> sprites.chachoPraying
        else -> sprites.chachoCritical
    }

    // CHACHO MUCHO MÁS GRANDE Y EXPRESIVO
    chachoSprite?.let { chacho ->
        val chachoY = if (state.balsaCondition < 10) baseY + 30f else baseY - 30f

        // Movimiento de remo solo con energía suficiente
        val bodyMotion = if (state.energy > 50f) sin(time * 0.02f) * 5f else 0f

        // The figure is drawn 30 px below the raft center when the condition is below 10, and 30
        // px above it otherwise. The 70 × 90 sprite is offset by half its size. It bobs an extra
        // ±5 px only when energy is above 50.
        drawImage(
            chacho,
            dstOffset = IntOffset(
                (baseX - 35f).toInt(), // MÁS GRANDE
                (chachoY - 45f + oceanBob + bodyMotion).toInt()
            ),
            dstSize = IntSize(70, 90), // MÁS GRANDE Y ALTO
            alpha = 1f
        )

        // Aura del estado emocional
        val auraColor = when {
            // Visibility above 0.7 turns the aura green regardless of energy. Morale is consulted
            // only when energy is 30 or less.
            state.floridaVisibility > 0.7f -> Color.Green
            state.energy > 60f -> Color.Blue
            state.energy > 30f -> Color.Yellow
            state.morale < 30f -> Color.Magenta
            else -> Color.Red
        }

        // The alpha is (0.3 to 0.9) × 0.4, so the aura pulses between 0.12 and 0.36.
        drawCircle(
            color = auraColor.copy(alpha = (sin(time * 0.015f) * 0.3f + 0.6f) * 0.4f),
            radius = 55f,
            center = Offset(baseX, chachoY + oceanBob)
        )
    }

    // 🌊 SALPICADURAS CINEMÁTICAS
    if (state.energy > 20f) {
        // The splash count is energy ÷ 20, truncated and capped at 4. Energy 39 gives 1, 45 gives
        // 2, and 100 would give 5 but is capped at 4. The outer check skips everything at 20 or
        // below.
        sprites.splash?.let { splash ->
            repeat((state.energy / 20f).toInt().coerceAtMost(4)) { i ->
                val splashX = baseX + (if (i % 2 == 0) -90f else 90f) + Random.nextFloat() * 40f - 20f
                // Even-numbered splashes go 90 px left of the raft and odd ones 90 px right, with
                // a new random ±20 px horizontal jitter on every redraw. The vertical position
                // bobs ±10 px.
                val splashY = baseY + 30f + sin(time * 0.04f + i) * 10f
                // Alphas step down 0.8, 0.65, 0.5, 0.35. The 0.3 floor is never reached with at
                // most four splashes.
                val splashAlpha = (0.8f - i * 0.15f).coerceAtLeast(0.3f)

                drawImage(
                    splash,
                    dstOffset = IntOffset(splashX.toInt(), splashY.toInt()),
                    dstSize = IntSize(40, 30),
                    alpha = splashAlpha
                )
            }
        }
    }

    // 🌫️ ESTELA DE LA BALSA (turbulencia)
    repeat(5) { i ->
        val trailX = baseX - 80f - i * 25f
        // Five short vertical strokes trail behind the raft at 80, 105, 130, 155 and 180 px to its
        // left. Each wobbles ±8 px with a phase shifted by i.
        val trailY = baseY + oceanBob + sin(time * 0.01f + i) * 8f
        // Alpha fades from 0.6 to 0.2 across the five strokes, and line width shrinks from 3 to 1
        // px, so the trail tapers away from the raft.
        val trailAlpha = (0.6f - i * 0.1f).coerceAtLeast(0.1f)

        drawLine(
            color = Color.White.copy(alpha = trailAlpha),
            start = Offset(trailX, trailY - 10f),
            end = Offset(trailX, trailY + 10f),
            strokeWidth = 3f - i * 0.5f
        )
    }
}

// =========================
// 🌊 EFECTOS AVANZADOS DE OLAS
// =========================

private fun DrawScope.drawStormWave(
    wave: StormWave,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // TAMAÑOS DE OLAS ÉPICOS basados en potencia de tormenta
    val waveSprite = when {
        // The power thresholds are strict. tsunami and waveDeadly load the same drawable, so waves
        // above 0.6 differ only in drawn size and in the ring effects below.
        wave.stormPower > 0.8f -> sprites.tsunami      // Tsunami para tormentas mortales
        wave.stormPower > 0.6f -> sprites.waveDeadly   // Olas grandes
        wave.stormPower > 0.3f -> sprites.waveDangerous // Olas medianas
        else -> sprites.waveSmall                       // Olas pequeñas
    }

    // MOVIMIENTO REALISTA DE LA OLA
    val time = currentTime * 0.01f
    // time is currentTime × 0.01. Adding wave.x × 0.01 to the phase makes waves at different x
    // positions bob ±12 px out of step.
    val waveMotion = sin(time + wave.x * 0.01f) * 12f
    val waveSize = (wave.amplitude * wave.stormPower * 1.3f).coerceAtLeast(60f)

    waveSprite?.let { sprite ->
        // TAMAÑOS MUCHO MÁS GRANDES
        val spriteSize = when {
            // The sprite size follows the same power bands as the sprite choice: a wave of power
            // 0.7 is drawn at 160 × 110.
            wave.stormPower > 0.8f -> IntSize(200, 140) // Tsunami gigante
            wave.stormPower > 0.6f -> IntSize(160, 110) // Ola mortal grande
            wave.stormPower > 0.3f -> IntSize(120, 80)  // Ola peligrosa mediana
            else -> IntSize(90, 60)                     // Ola pequeña
        }

        // The offset subtracts half the sprite size, so the image is centered on the wave's
        // position plus its bob.
        drawImage(
            sprite,
            dstOffset = IntOffset(
                (wave.x - spriteSize.width / 2).toInt(),
                (wave.y - spriteSize.height / 2 + waveMotion).toInt()
            ),
            dstSize = spriteSize,
            alpha = 0.9f
        )

        // Espuma para olas peligrosas
        if (wave.stormPower > 0.3f && sprites.whitefoam != null) {
            // For waves above 0.3, a foam strip as wide as the wave sprite and 30 px tall is drawn
            // with its top 20 px above the sprite's top edge.
            drawImage(
                sprites.whitefoam,
                dstOffset = IntOffset(
                    (wave.x - spriteSize.width / 2).toInt(),
                    (wave.y - spriteSize.height / 2 - 20f + waveMotion).toInt()
                ),
                dstSize = IntSize(spriteSize.width, 30),
                alpha = 0.7f
            )
        }
    }

    // 🌊 EFECTOS ÉPICOS POR TIPO DE OLA
    when {
        // Four red rings of radius 80, 110, 140 and 170 px each grow by up to 20 px with
        // abs(sin(time × 3)), which repeats about every 105 ms. Alpha drops from 0.7 to 0.25 and
        // width from 8 to 5 px.
        wave.stormPower > 0.8f -> {
            // Tsunami con efectos aterradores
            val tsunamiGlow = abs(sin(time * 3f))
            repeat(4) { i ->
                drawCircle(
                    color = Color.Red.copy(alpha = (0.7f - i * 0.15f)),
                    radius = 80f + i * 30f + tsunamiGlow * 20f,
                    center = Offset(wave.x, wave.y + waveMotion),
                    style = Stroke(width = (8f - i).coerceAtLeast(2f))
                )
            }
        }
        // A single orange ring pulses in alpha between 0.6 and 1.0.
        wave.stormPower > 0.6f -> {
            // Ola mortal con círculos dramáticos
            val dangerPulse = sin(time * 2.5f) * 0.2f + 0.8f
            drawCircle(
                color = Color(0xFFFF5722).copy(alpha = dangerPulse),
                radius = 70f,
                center = Offset(wave.x, wave.y + waveMotion),
                style = Stroke(width = 6f)
            )
        }
        // Medium waves get a steady yellow ring, and the weakest waves get a thin cyan ring in the
        // else branch.
        wave.stormPower > 0.3f -> {
            // Ola peligrosa
            drawCircle(
                color = Color.Yellow.copy(alpha = 0.7f),
                radius = 55f,
                center = Offset(wave.x, wave.y + waveMotion),
                style = Stroke(width = 4f)
            )
        }
        else -> {
            // Ola manejable
            drawCircle(
                color = Color.Cyan.copy(alpha = 0.5f),
                radius = 40f,
                center = Offset(wave.x, wave.y + waveMotion),
                style = Stroke(width = 2f)
            )
        }
    }
}
// =========================
// 🌧️ EFECTOS AVANZADOS DE LLUVIA
// =========================

// 🌧️ GOTAS DE LLUVIA ÉPICAS DE RECURSOS
private fun DrawScope.drawRainDrop(
    rain: RainDrop,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Both fields load the same drawable, so collectable drops differ from normal ones only by
    // size, alpha and the aura effects below.
    val rainSprite = if (rain.canCollect) sprites.rainCollectable else sprites.rainNormal

    // Movimiento especial para recursos recolectables
    val time = currentTime * 0.05f
    // time is currentTime × 0.05. The horizontal sway is ±3 px, with its phase set by the drop's
    // x.
    val rainMotion = sin(time + rain.x * 0.01f) * 3f
    // Collectable drops are drawn at 50 × 50 px and normal drops at 25 × 40 px.
    val rainSize = when {
        rain.canCollect -> IntSize(50, 50)
        else -> IntSize(25, 40)
    }

    rainSprite?.let { sprite ->
        // Opacidad completa para gotas recolectables
        val rainAlpha = if (rain.canCollect) 1f else 0.8f

        // The image is centered on the drop's position, with the sway added horizontally.
        drawImage(
            sprite,
            dstOffset = IntOffset(
                (rain.x - rainSize.width/2 + rainMotion).toInt(),
                (rain.y - rainSize.height/2).toInt()
            ),
            dstSize = rainSize,
            alpha = rainAlpha
        )
    }

    // Efectos épicos de recolección
    if (rain.canCollect) {
        // Aura pulsante de recolección
        val auraPulse = sin(currentTime * 0.02f) * 0.3f + 0.7f

        // Círculos de energía recolectable
        repeat(3) { i ->
            val auraRadius = 30f + i * 15f + sin(currentTime * 0.015f + i) * 8f
            // Three rings of radius about 30, 45 and 60 px each wobble ±8 px. Their alpha (0.6,
            // 0.45, 0.3) is scaled by a pulse between 0.4 and 1.0.
            drawCircle(
                color = Color.Cyan.copy(alpha = (0.6f - i * 0.15f) * auraPulse),
                radius = auraRadius,
                center = Offset(rain.x, rain.y),
                style = Stroke(width = (5f - i).coerceAtLeast(2f))
            )
        }

        // Partículas de energía orbitando
        repeat(6) { i ->
            val orbitAngle = currentTime * 0.01f + i * 1.04f
            // Six dots are spaced 1.04 rad apart, about a full circle in total. They orbit 35 px
            // from the drop, turning 0.01 rad per ms.
            val orbitRadius = 35f
            val particleX = rain.x + cos(orbitAngle) * orbitRadius
            val particleY = rain.y + sin(orbitAngle) * orbitRadius

            drawCircle(
                color = Color.White.copy(alpha = auraPulse),
                radius = 3f,
                center = Offset(particleX, particleY)
            )
        }
    } else {
        // Lluvia normal con efectos mejorados
        drawLine(
            color = Color(0xFF81D4FA),
            start = Offset(rain.x + rainMotion, rain.y),
            end = Offset(rain.x + rainMotion - 8f, rain.y + 25f),
            strokeWidth = 3f
        )
    }
}

// ⚡ RAYOS CINEMATOGRÁFICOS ÉPICOS
private fun DrawScope.drawLightning(
    lightning: Lightning,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // currentFrame ÷ duration is the strike's progress, and the alpha fades linearly from 1 to 0.
    // Frame 3 of 10 gives alpha 0.7.
    val lightningProgress = lightning.currentFrame.toFloat() / lightning.duration
    val lightningAlpha = (1f - lightningProgress).coerceAtLeast(0f)

    // Parpadeo dramático del cielo
    val skyFlash = if ((currentTime / 50) % 3 == 0L) 1f else 0.8f

    // The flash is drawn only while alpha is above 0.1, which is the first 90% of the strike. The
    // bolt spans from the top to 80% of the height. Its alpha multiplies the fade, the strike's
    // intensity and a flicker that is 1 in one of every three 50 ms slots and 0.8 otherwise. The
    // glow circles are also inside this block, so they need the sprite.
    sprites.lightning?.let { lightSprite ->
        if (lightningAlpha > 0.1f) {
            // Destello masivo en las nubes
            drawImage(
                lightSprite,
                dstOffset = IntOffset(
                    (lightning.x - 75f).toInt(),
                    0
                ),
                dstSize = IntSize(150, (size.height * 0.8f).toInt()), // MUY ALTO
                alpha = skyFlash * lightningAlpha * lightning.intensity
            )

            // Círculos expansivos dramáticos
            drawCircle(
                color = Color.White.copy(alpha = lightningAlpha * 0.5f),
                radius = 300f,
                center = Offset(lightning.x, lightning.y)
            )

            // Reflejos en el agua
            repeat(3) { i ->
                drawCircle(
                    color = Color.Yellow.copy(alpha = 0.2f * lightningAlpha / (i + 1)),
                    radius = 200f + i * 100f,
                    center = Offset(lightning.x, lightning.y)
                )
            }
        }
    }
}

// =========================
// 🦈 PELIGROS MARINOS MEJORADOS
// =========================

private fun DrawScope.drawMarineHazards(
    state: ResistanceState,
    sprites: Level4Sprites,
    soundManager: SoundManager,
    currentTime: Long
) {
    // Tiburones emergentes más dramáticos
    if (state.isInStorm && Random.nextFloat() < 0.05f) {
        // The shark appears only during a storm, and only on redraws where a 5% random roll
        // passes, so it shows in about 1 of 20 frames. Its position follows a slow path around 80%
        // of the width and 60% of the height.
        val sharkX = size.width * 0.8f + sin(currentTime * 0.002f) * 100f
        val sharkY = size.height * 0.6f + cos(currentTime * 0.001f) * 50f

        drawSharkWithSprite(
            x = sharkX,
            y = sharkY,
            sprites = sprites,
            soundManager = soundManager,
            currentTime = currentTime
        )
    }

    // Aletas visibles
    sprites.sharkFin?.let { fin ->
        if (Random.nextFloat() < 0.02f) {
            // On about 2% of redraws, two fins appear at new random spots.
            repeat(2) { i ->
                val finX = Random.nextFloat() * size.width
                // Fins fall between 40% and 80% of the height and anywhere across the width.
                val finY = size.height * (0.4f + Random.nextFloat() * 0.4f)

                drawImage(
                    fin,
                    dstOffset = IntOffset((finX - 15f).toInt(), (finY - 10f).toInt()),
                    dstSize = IntSize(60, 40),
                    alpha = 0.8f
                )
            }
        }
    }

    // Desechos flotantes mejorados
    sprites.debris?.let { debris ->
        if (state.stormIntensity > 0.3f) {
            // The count is stormIntensity × 3, truncated: 0.5 gives 1 piece and 1.0 gives 3.
            // debrisDrift is applied as a horizontal shift of up to ±20 px.
            repeat((state.stormIntensity * 3).toInt()) { i ->
                val debrisX = Random.nextFloat() * size.width
                // Each piece gets a new random position on every redraw, between 30% and 80% of
                // the height.
                val debrisY = size.height * (0.3f + Random.nextFloat() * 0.5f)
                val debrisDrift = sin(currentTime * 0.001f + i) * 20f

                // Debris alpha is storm intensity × 0.8, so it gets more visible as the storm
                // strengthens.
                drawImage(
                    debris,
                    dstOffset = IntOffset((debrisX + debrisDrift).toInt(), debrisY.toInt()),
                    dstSize = IntSize(60, 45),
                    alpha = state.stormIntensity * 0.8f
                )
            }
        }
    }
}

// =========================
// 🛢️ RECURSOS FLOTANTES AVANZADOS
// =========================

private fun DrawScope.drawFloatingResources(
    state: ResistanceState,
    sprites: Level4Sprites,
    currentTime: Long
) {
    // Barriles flotantes con efectos
    sprites.barrel?.let { barrel ->
        if (Random.nextFloat() < 0.03f) {
            // On about 3% of redraws a barrel appears. Its x is random between 20% and 80% of the
            // width and its y between 40% and 80% of the height. The barrel field loads the debris
            // drawable.
            val barrelX = size.width * (0.2f + Random.nextFloat() * 0.6f)
            val barrelY = size.height * (0.4f + Random.nextFloat() * 0.4f)
            // The barrel bobs ±10 px with a period of about 1257 ms.
            val barrelBob = sin(currentTime * 0.005f) * 10f

            drawImage(
                barrel,
                dstOffset = IntOffset(
                    (barrelX - 30f).toInt(),
                    (barrelY + barrelBob).toInt()
                ),
                dstSize = IntSize(60, 60),
                alpha = 1f
            )

            // Brillo de recurso
            val glowPulse = sin(currentTime * 0.01f) * 10f + 35f
            // The ring's radius breathes between 25 and 45 px. It is centered on the barrel's
            // horizontal middle (the sprite starts 30 px left) at the sprite's top edge.
            drawCircle(
                color = Color.Yellow.copy(alpha = 0.6f),
                radius = glowPulse,
                center = Offset(barrelX, barrelY + barrelBob),
                style = Stroke(width = 4f)
            )
        }
    }

    // Comida flotante
    sprites.foodFloating?.let { food ->
        if (Random.nextFloat() < 0.02f) {
            // Food appears on about 2% of redraws at a random spot, centered by the −25 offsets on
            // the 50 × 50 image. It uses the collectable water drawable.
            val foodX = Random.nextFloat() * size.width
            val foodY = size.height * (0.3f + Random.nextFloat() * 0.5f)

            drawImage(
                food,
                dstOffset = IntOffset((foodX - 25f).toInt(), (foodY - 25f).toInt()),
                dstSize = IntSize(50, 50),
                alpha = 1f
            )
        }
    }
}

// =========================
// 🦈 TIBURÓN DRAMÁTICO CON SPRITE
// =========================

private fun DrawScope.drawSharkWithSprite(
    x: Float,
    y: Float,
    sprites: Level4Sprites,
    soundManager: SoundManager,
    currentTime: Long
) {
    // time is currentTime × 0.005. The sway below shifts the sprite and every ring by up to ±20 px
    // together.
    val time = currentTime * 0.005f

    // Movimiento amenazante del tiburón
    val sharkMotion = sin(time) * 20f

    // Nothing in this function is drawn or played, including the sound, when the attacking sprite
    // is null.
    sprites.sharkAttacking?.let { shark ->
        // 1. 🦈 TIBURÓN PRINCIPAL
        drawImage(
            shark,
            dstOffset = IntOffset(
                (x - 75f + sharkMotion).toInt(),
                (y - 35f).toInt()
            ),
            dstSize = IntSize(150, 70),
            alpha = 1f
        )

        // 2. 🔴 AURA DE PELIGRO PULSANTE
        val dangerPulse = abs(sin(currentTime * 0.03f))
        // abs(sin) of currentTime × 0.03 gives a red ring that pulses from invisible to alpha 0.6
        // about every 105 ms.
        drawCircle(
            color = Color.Red.copy(alpha = dangerPulse * 0.6f),
            radius = 120f,
            center = Offset(x + sharkMotion, y),
            style = Stroke(width = 8f)
        )

        // 3. 🌊 CÍRCULOS DE APROXIMACIÓN
        repeat(4) { i ->
            val auraRadius = 40f * (i + 1)
            // Four rings of radius 40, 80, 120 and 160 px fade with distance: alpha 0.4, 0.2,
            // about 0.13 and 0.1.
            drawCircle(
                color = Color.White.copy(alpha = 0.4f / (i + 1)),
                radius = auraRadius,
                center = Offset(x + sharkMotion, y),
                style = Stroke(width = 3f)
            )
        }

        // 4. 🎵 SONIDO AMENAZANTE OCASIONAL
        if (Random.nextFloat() < 0.05f) {
            // This 5% roll runs only on redraws where the shark is drawn, which happens on about
            // 5% of storm redraws, so the sound is requested on roughly 1 in 400 storm redraws.
            soundManager.playSharkThreatSound()
        }
    }
}

// =========================
// 🌊 EFECTOS DE OCÉANO AVANZADOS
// =========================

private fun DrawScope.drawStormyOcean(stormIntensity: Float, currentTime: Long) {
    // The line count is 25 + 15 × intensity, truncated: 0 gives 25 lines, 0.5 gives 32 and 1.0
    // gives 40. The lines are spread evenly down the height.
    val waves = (25 + stormIntensity * 15).toInt()
    repeat(waves) { i ->
        val baseY = size.height * i / waves
        val time = currentTime.toFloat()
        // Every displacement term is multiplied by stormIntensity, so at intensity 0 the lines
        // stay flat and evenly spaced.
        val crossWave = cos(time * 0.004f + i * 0.2f) * 25f * stormIntensity
        // Three sine terms add up to at most ±90 px of vertical shift at intensity 1. The phase
        // steps per line make neighboring lines move differently.
        val waveOffset = sin(time * 0.006f + i * 0.4f) * 50f * stormIntensity +
                crossWave +
                sin(time * 0.008f + i * 0.6f) * 15f * stormIntensity
        // Alpha rises from 0.3 at calm to the 0.8 cap at intensity 1.0.
        val alpha = (0.3f + stormIntensity * 0.5f).coerceAtMost(0.8f)
        // Width runs from 3 to 7 px for intensities up to 1. The 8 px cap applies only above 1.25.
        val stroke = (3f + stormIntensity * 4f).coerceAtMost(8f)

        // The end point adds half the cross wave, so each line tilts instead of staying level.
        drawLine(
            color = Color.White.copy(alpha = alpha),
            start = Offset(0f, baseY + waveOffset),
            end = Offset(size.width, baseY + waveOffset + crossWave * 0.5f),
            strokeWidth = stroke
        )
    }
}

// =========================
// 💧 EFECTOS DE PARTÍCULAS AVANZADOS
// =========================

private fun DrawScope.drawParticleEffects(state: ResistanceState, currentTime: Long) {
    // Partículas de tormenta
    if (state.stormIntensity > 0.3f) {
        // The count is stormIntensity × 40, truncated: 0.5 gives 20 particles. Each one gets a new
        // random position in the lower half of the screen on every redraw.
        repeat((state.stormIntensity * 40).toInt()) { i ->
            val particleX = Random.nextFloat() * size.width
            val particleY = size.height * (0.5f + Random.nextFloat() * 0.5f)
            val particleSize = Random.nextFloat() * 12f + 3f
            // Each particle's phase is shifted by 0.1 × i, so at any moment only the particles
            // whose sine is positive are visible.
            val alpha = sin(currentTime * 0.01f + i * 0.1f)

            // Particles with a non-positive value are skipped, which also keeps the alpha from
            // going negative.
            if (alpha > 0) {
                drawCircle(
                    color = Color.White.copy(alpha = state.stormIntensity * 0.7f * alpha),
                    radius = particleSize,
                    center = Offset(particleX, particleY)
                )
            }
        }
    }

    // Gotas de agua realistas cerca de la balsa
    if (state.energy > 10f) {
        // Eight droplets appear at random within ±100 px horizontally and ±60 px vertically of the
        // raft center, only while energy is above 10.
        repeat(8) { i ->
            val dropX = state.balsaX + (Random.nextFloat() - 0.5f) * 200f
            val dropY = state.balsaY + (Random.nextFloat() - 0.5f) * 120f
            val dropSize = Random.nextFloat() * 8f + 2f
            // Alpha falls with horizontal distance: 0.6 at the center and 0.1 at the 100 px edge.
            // Because the spread never exceeds 100 px, the zero floor is never reached.
            val dropAlpha = (0.6f - abs(dropX - state.balsaX) / 200f).coerceAtLeast(0f)

            drawCircle(
                color = Color.White.copy(alpha = dropAlpha),
                radius = dropSize,
                center = Offset(dropX, dropY)
            )
        }
    }

    // Partículas de Florida cuando está cerca
    if (state.floridaVisibility > 0.5f) {
        // Fifteen gold dots loop 50 px above the raft, ±60 px horizontally and ±30 px vertically,
        // each phase-shifted by i. Their radius breathes between 1 and 5 px.
        repeat(15) { i ->
            val hopeX = state.balsaX + sin(currentTime * 0.008f + i) * 60f
            val hopeY = state.balsaY - 50f + cos(currentTime * 0.006f + i) * 30f
            val hopeSize = sin(currentTime * 0.01f + i) * 2f + 3f

            drawCircle(
                color = Color.Yellow.copy(alpha = state.floridaVisibility * 0.6f),
                radius = hopeSize,
                center = Offset(hopeX, hopeY)
            )
        }
    }
}

// =========================
// ⛈️ EFECTOS ADICIONALES
// =========================

private fun DrawScope.drawRainOverlay(stormIntensity: Float, currentTime: Long) {
    // The streak count is 100 × intensity, truncated: 0.6 gives 60 streaks.
    repeat((100 * stormIntensity).toInt()) { i ->
        val rainX = (currentTime * 0.1f + i * 23f) % size.width
        // Streaks move 0.1 px per ms to the right and 0.5 px per ms down, and are spaced by i × 23
        // and i × 17. The modulo wraps them back to the opposite edge. At time 0, streak 10 starts
        // at (230, 170).
        val rainY = (currentTime * 0.5f + i * 17f) % size.height

        // Each streak slants 10 px left over 20 px down. Its alpha is intensity × 0.4, on top of
        // the darkening box under this canvas.
        drawLine(
            color = Color.White.copy(alpha = stormIntensity * 0.4f),
            start = Offset(rainX, rainY),
            end = Offset(rainX - 10f, rainY + 20f),
            strokeWidth = 1f
        )
    }
}
