/*
 * Runs the ending sequence as one Compose screen. The screen reads four state flows from
 * VictoryViewModel, starts the sequence once with the given score and time, and calls onComplete
 * when the view model reports completion. VictoryState decides everything shown: the background
 * gradient, the Canvas scene, the overlay cards, the skip button, the HUD and the credits overlay.
 * Taps on the scene go back to the view model as phase-specific actions. The drawing helpers are
 * pure functions of their arguments, and each frame is painted in a fixed back-to-front order so
 * Cacho always ends up on top.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylero.elbasero.components.FinalCreditsOverlay
import com.sylero.elbasero.components.VictoryHUD
import com.sylero.elbasero.model.BeachWave
import com.sylero.elbasero.model.ChachoEmotion
import com.sylero.elbasero.model.PalmTree
import com.sylero.elbasero.model.Seagull
import com.sylero.elbasero.model.VictoryPhase
import com.sylero.elbasero.model.VictoryState
import com.sylero.elbasero.viewmodel.VictoryViewModel
import kotlin.math.sin

/**
 * Pantalla de victoria: Cacho llega a la costa de Florida, toca la arena
 * y la secuencia termina con los créditos finales.
 */
@Composable
fun VictoryScreen(
    victoryViewModel: VictoryViewModel = viewModel(),
    onComplete: () -> Unit,
    totalScore: Int = 1500,
    totalTime: Long = 1200000L
) {
    // Each collectAsState recomposes the screen whenever its flow emits, so every branch below
    // always reflects the newest VictoryState, message, statistics and completion flag.
    val victoryState by victoryViewModel.victoryState.collectAsState()
    // currentMessage can be null, and the message card further down is composed only while it
    // holds a value.
    val currentMessage by victoryViewModel.currentMessage.collectAsState()
    val gameStatistics by victoryViewModel.gameStatistics.collectAsState()
    // isComplete is the only signal that leaves this screen, through the LaunchedEffect keyed on
    // it.
    val isComplete by victoryViewModel.isComplete.collectAsState()

    // Inicializar secuencia de victoria
    LaunchedEffect(Unit) {
        // The Unit key makes this run once each time the screen enters composition, not on
        // recomposition. Later changes to totalScore or totalTime are therefore not sent again
        // unless the screen leaves and re-enters composition.
        victoryViewModel.startVictorySequence(totalScore, totalTime)
    }

    // Verificar si terminó
    LaunchedEffect(isComplete) {
        // The effect restarts every time isComplete changes, but onComplete fires only on a change
        // to true. It also fires immediately if the flag is already true on the first composition.
        if (isComplete) {
            onComplete()
        }
    }

    // Children of this Box stack in declaration order, so the credits overlay declared last is
    // painted over the whole column.
    Box(modifier = Modifier.fillMaxSize()) {

        // Contenido principal
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Área visual principal - Playa de Florida sobre el horizonte
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(createVictoryBackground(victoryState))
                    .clickable {
                        // Interacciones del jugador según la fase
                        when (victoryState.phase) {
                            // The whole visual area is one tap target, and the phase picks the
                            // action. In APPROACHING, COLLAPSE_RELIEF, CELEBRATION and CREDITS a
                            // tap does nothing.
                            VictoryPhase.SHALLOW_WATER -> victoryViewModel.touchWater()
                            VictoryPhase.TOUCHING_SAND -> victoryViewModel.touchSand()
                            VictoryPhase.REFLECTION -> victoryViewModel.lookAtSky()
                            else -> {}
                        }
                    }
            ) {
                // Canvas con todos los elementos visuales
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The Canvas is the first child of the inner Box, so the progress card,
                    // message card and skip button declared after it are drawn above the scene.
                    drawVictoryWorld(this, victoryState)
                }

                // Progreso de acercamiento - Muestra cuán cerca está de Florida
                if (victoryState.phase != VictoryPhase.CREDITS) {
                    // The progress card is hidden only in the CREDITS phase. The percentage
                    // truncates rather than rounds: an approachProgress of 0.456 gives 45.6, which
                    // toInt turns into 45.
                    Card(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF4CAF50).copy(alpha = 0.9f)
                        )
                    ) {
                        // The progress label is rebuilt on every state emission, so the number
                        // tracks approachProgress with no separate animation.
                        Text(
                            text = "🏖️ LLEGANDO A FLORIDA: ${(victoryState.approachProgress * 100).toInt()}%",
                            modifier = Modifier.padding(12.dp),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // Mensajes de la secuencia de victoria
                currentMessage?.let { message ->
                    Card(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(32.dp)
                            .alpha(0.95f),
                        colors = CardDefaults.cardColors(
                            containerColor = if (message.isNarrative) {
                                // Narrative messages get an indigo card, and every other message
                                // gets a near-black one. The same isNarrative flag also sets font
                                // size, style and weight below.
                                Color(0xFF1A237E).copy(alpha = 0.9f)
                            } else {
                                Color.Black.copy(alpha = 0.8f)
                            }
                        )
                    ) {
                        Column(
                            modifier = Modifier.padding(20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Only messages spoken by Cacho show the emotion emoji above the text.
                            // Narration has no face.
                            if (!message.isNarrative) {
                                // Mostrar emoción de Cacho en mensajes que no son narración
                                Text(
                                    text = getEmotionEmoji(message.emotion),
                                    fontSize = 32.sp,
                                    modifier = Modifier.padding(bottom = 8.dp)
                                )
                            }

                            // Narration is 16sp italic at normal weight, and Cacho's lines are
                            // 18sp bold, so the two voices read differently even without the
                            // emoji.
                            Text(
                                text = message.text,
                                color = Color.White,
                                fontSize = if (message.isNarrative) 16.sp else 18.sp,
                                fontStyle = if (message.isNarrative) FontStyle.Italic else FontStyle.Normal,
                                fontWeight = if (message.isNarrative) FontWeight.Normal else FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Botón para saltar al final
                if (victoryState.currentTime > 10000L && !victoryState.showingCredits) {
                    // The skip button appears only when currentTime is strictly greater than 10000
                    // and credits are not showing. At exactly 10000 it is still hidden.
                    Button(
                        onClick = { victoryViewModel.skipToEnd() },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(16.dp)
                            .alpha(0.7f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Gray
                        )
                    ) {
                        // The label is fixed, and pressing it calls skipToEnd on the view model.
                        // Any visible effect depends on the state the view model emits afterwards.
                        Text("⏩ SALTAR", color = Color.White)
                    }
                }
            }

            // Barra de estado de Cacho (si no está en créditos)
            if (victoryState.phase != VictoryPhase.CREDITS) {
                // The HUD is keyed on the phase, while the credits overlay below is keyed on
                // showingCredits. The two flags are read separately, so the HUD and the overlay
                // can be visible together whenever showingCredits is true outside the CREDITS
                // phase.
                VictoryHUD(victoryState = victoryState)
            }
        }

        // Créditos finales con estadísticas
        if (victoryState.showingCredits) {
            // gameStatistics is passed through as collected, and the overlay fills the whole outer
            // Box above the scene and the HUD.
            FinalCreditsOverlay(
                statistics = gameStatistics,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Crear fondo de victoria según fase
 */
@Composable
fun createVictoryBackground(victoryState: VictoryState): Brush {
    // The when is used as an expression with no else branch, so it must cover every VictoryPhase.
    // Adding a phase stops this from compiling until a gradient is chosen for it. Each brush
    // spreads four colours top to bottom across the box's height.
    return when (victoryState.phase) {
        // Shallow water and touching sand share the same sunrise gradient, so moving between these
        // two phases does not change the background.
        VictoryPhase.SHALLOW_WATER, VictoryPhase.TOUCHING_SAND -> {
            // Amanecer naranja sobre aguas poco profundas
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFB74D), // Naranja claro
                    Color(0xFFFF9800), // Naranja
                    Color(0xFF03A9F4), // Azul claro
                    Color(0xFF00BCD4)  // Cian
                )
            )
        }
        // Reflection uses pale warm-to-sky tones behind the sitting figure.
        VictoryPhase.REFLECTION -> {
            // Reflexión con cielo suave
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFF3E0), // Beige
                    Color(0xFFFFE0B2), // Arena cálida
                    Color(0xFFB3E5FC), // Celeste
                    Color(0xFFE1F5FE)  // Celeste pálido
                )
            )
        }
        // APPROACHING uses only blues, because no sand colour is wanted before the beach appears.
        VictoryPhase.APPROACHING -> {
            // Mar abierto acercándose a la costa
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF0288D1), // Azul del mar
                    Color(0xFF03A9F4), // Azul claro
                    Color(0xFF4FC3F7), // Azul cielo
                    Color(0xFF81D4FA)  // Azul pálido
                )
            )
        }
        // Collapse and celebration share one sunny-day gradient.
        VictoryPhase.COLLAPSE_RELIEF, VictoryPhase.CELEBRATION -> {
            // Día soleado en la playa de Florida
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFE082), // Amarillo arena
                    Color(0xFFFFD54F), // Amarillo sol
                    Color(0xFF4FC3F7), // Azul cielo
                    Color(0xFFE0F7FA)  // Cian pálido
                )
            )
        }
        // Only CREDITS uses the dark night gradient, and it is also the one phase in which
        // drawVictoryWorld paints nothing over it.
        VictoryPhase.CREDITS -> {
            // Cielo nocturno de Florida
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF1A237E), // Azul medianoche
                    Color(0xFF283593), // Azul índigo oscuro
                    Color(0xFF3949AB), // Azul índigo
                    Color(0xFF5C6BC0)  // Azul suave
                )
            )
        }
    }
}

/**
 * Dibujar mundo visual de victoria con todos los elementos
 */
private fun drawVictoryWorld(drawScope: DrawScope, victoryState: VictoryState) {
    // Drawing follows painter's order, so later layers cover earlier ones: sun, beach, palms,
    // waves, gulls, then Cacho. In CREDITS the Canvas stays empty and only the gradient shows.
    if (victoryState.phase != VictoryPhase.CREDITS) {
        // 1. Amanecer en el horizonte
        if (victoryState.sunriseProgress > 0f) {
            // Sun and beach are skipped at zero progress. Both use that progress as their alpha,
            // so they would be invisible anyway.
            drawSunrise(drawScope, victoryState.sunriseProgress)
        }

        // 2. Playa de Florida (aparece gradualmente)
        if (victoryState.beachVisibility > 0f) {
            drawFloridaBeach(drawScope, victoryState.beachVisibility)
        }

        // 3. Palmeras
        victoryState.palmTrees.forEach { palmTree ->
            drawPalmTree(drawScope, palmTree)
        }

        // 4. Olas de playa
        victoryState.beachWaves.forEach { wave ->
            drawBeachWave(drawScope, wave)
        }

        // 5. Gaviotas
        victoryState.seagulls.forEach { seagull ->
            drawSeagull(drawScope, seagull)
        }

        // 6. Cacho - Elemento principal según la fase
        when (victoryState.phase) {
            // Only APPROACHING draws the raft under Cacho. Every later phase draws him without it,
            // or with the abandoned raft.
            VictoryPhase.APPROACHING -> {
                drawChachoInBalsa(drawScope, victoryState.balsaX, victoryState.balsaY, victoryState.emotion)
            }
            VictoryPhase.SHALLOW_WATER -> {
                // In SHALLOW_WATER balsaX and balsaY are Cacho's own position, and the empty raft
                // is drawn relative to it.
                drawChachoWalkingInWater(drawScope, victoryState.balsaX, victoryState.balsaY, victoryState.emotion)
                // Balsa abandonada en agua
                drawAbandonedBalsa(drawScope, victoryState.balsaX - 50f, victoryState.balsaY + 20f)
            }
            VictoryPhase.TOUCHING_SAND, VictoryPhase.COLLAPSE_RELIEF -> {
                // hasCollapsedOnBeach picks between the lying oval and the standing figure.
                // COLLAPSE_RELIEF shows the standing figure too if that flag is false.
                drawChachoOnBeach(drawScope, victoryState.balsaX, victoryState.balsaY, victoryState.emotion, victoryState.hasCollapsedOnBeach)
            }
            // Reflection and celebration draw the same sitting figure. Only the background
            // gradient tells these two phases apart.
            VictoryPhase.REFLECTION, VictoryPhase.CELEBRATION -> {
                drawChachoReflecting(drawScope, victoryState.balsaX, victoryState.balsaY, victoryState.emotion)
            }
            else -> {}
        }
    }
}

/**
 * Amanecer en Florida - Sol naciendo en el horizonte
 */
private fun drawSunrise(drawScope: DrawScope, progress: Float) {
    // Canvas y grows downward, so subtracting raises the sun. With a height of 1000 and progress
    // 1, sunY is 300 − 100 = 200. The disc radius grows from 30 to 50 and the glow from 60 to 100
    // as progress goes from 0 to 1.
    val sunY = drawScope.size.height * 0.3f - (100f * progress) // Sol sube gradualmente
    // The horizontal position is fixed at 80% of the width, so the sun only moves vertically.
    val sunX = drawScope.size.width * 0.8f

    // Sol naciendo
    drawScope.drawCircle(
        color = Color(0xFFFFD54F).copy(alpha = progress),
        radius = 30f + (20f * progress),
        center = Offset(sunX, sunY)
    )

    // Resplandor solar
    drawScope.drawCircle(
        color = Color(0xFFFFE082).copy(alpha = progress * 0.5f),
        radius = 60f + (40f * progress),
        center = Offset(sunX, sunY)
    )
}

/**
 * The sand fades in through its alpha and never moves. It fills the right 40% of the width and the
 * bottom 25% of the height: on a 1000×800 canvas it starts at (600, 600) with a size of 400×200.
 */
private fun drawFloridaBeach(drawScope: DrawScope, visibility: Float) {
    // beachTop is also the baseline for the vegetation strip drawn above it.
    val beachTop = drawScope.size.height * 0.75f // Playa en la parte inferior
    val beachColor = Color(0xFFFFE082).copy(alpha = visibility) // Arena dorada

    // Playa de arena
    drawScope.drawRect(
        color = beachColor,
        topLeft = Offset(drawScope.size.width * 0.6f, beachTop),
        size = Size(drawScope.size.width * 0.4f, drawScope.size.height * 0.25f)
    )

    // Franja de vegetación sobre la arena
    if (visibility > 0.7f) {
        // The green strip appears only once visibility passes 0.7, so it pops in at 0.7 alpha
        // rather than fading from zero. It sits in the 20 px directly above the sand and is
        // exactly as wide.
        drawScope.drawRect(
            color = Color(0xFF4CAF50).copy(alpha = visibility),
            topLeft = Offset(drawScope.size.width * 0.6f, beachTop - 20f),
            size = Size(drawScope.size.width * 0.4f, 20f)
        )
    }
}

/**
 * Dibujar palmera tropical
 */
private fun drawPalmTree(drawScope: DrawScope, palmTree: PalmTree) {
    // Tronco de la palmera
    drawScope.drawLine(
        color = Color(0xFF8D6E63),
        start = Offset(palmTree.x, palmTree.y),
        end = Offset(palmTree.x + sin(palmTree.swayPhase) * 10f, palmTree.y - palmTree.height),
        strokeWidth = 8f
    )

    // Hojas de la palmera
    drawScope.drawCircle(
        color = Color(0xFF4CAF50),
        radius = 25f,
        center = Offset(palmTree.x + sin(palmTree.swayPhase) * 10f, palmTree.y - palmTree.height)
    )
}

/**
 * Dibujar olas en la playa
 */
private fun drawBeachWave(drawScope: DrawScope, wave: BeachWave) {
    // The wave and its foam share the same left edge. The foam is 80% as wide, so it sits
    // left-aligned inside the wave: with x 500 and width 100, the wave spans 450 to 550 and the
    // foam 450 to 530. The main oval's alpha is fixed, while foamIntensity sets the foam's alpha.
    val waveColor = Color(0xFF81D4FA).copy(alpha = 0.7f)

    // Onda principal
    drawScope.drawOval(
        color = waveColor,
        topLeft = Offset(wave.x - wave.width / 2, wave.y - 15f),
        size = Size(wave.width, 30f)
    )

    // Espuma
    drawScope.drawOval(
        color = Color.White.copy(alpha = wave.foamIntensity),
        topLeft = Offset(wave.x - wave.width / 2f, wave.y - 8f),
        size = Size(wave.width * 0.8f, 16f)
    )
}

/**
 * Dibujar gaviota
 */
private fun drawSeagull(drawScope: DrawScope, seagull: Seagull) {
    // A single sine offset moves both wings up and down together by at most 5 px, so wingPhase
    // alone sets the flapping. The wing tips sit 2 px higher than the wing roots.
    val wingY = sin(seagull.wingPhase) * 5f

    // Cuerpo
    drawScope.drawOval(
        color = Color.White,
        topLeft = Offset(seagull.x - 8f, seagull.y - 3f),
        size = Size(16f, 6f)
    )

    // Alas
    drawScope.drawLine(
        color = Color.Gray,
        start = Offset(seagull.x - 6f, seagull.y + wingY),
        end = Offset(seagull.x - 12f, seagull.y - 2f + wingY),
        strokeWidth = 2f
    )
    // The right wing mirrors the left one around seagull.x.
    drawScope.drawLine(
        color = Color.Gray,
        start = Offset(seagull.x + 6f, seagull.y + wingY),
        end = Offset(seagull.x + 12f, seagull.y - 2f + wingY),
        strokeWidth = 2f
    )
}

/**
 * Cacho en la balsa acercándose a la costa
 */
private fun drawChachoInBalsa(drawScope: DrawScope, x: Float, y: Float, emotion: ChachoEmotion) {
    // Balsa de madera
    drawScope.drawRect(
        color = Color(0xFF8D6E63),
        topLeft = Offset(x - 40f, y - 20f),
        size = Size(80f, 40f)
    )

    // Cacho figura
    val chachoColor = when (emotion) {
        // Only ECSTATIC and HOPEFUL get their own colours, and every other emotion falls through
        // to blue. Outside this raft scene, Cacho is always drawn in green whatever his emotion.
        ChachoEmotion.ECSTATIC -> Color(0xFF4CAF50)
        ChachoEmotion.HOPEFUL -> Color(0xFFFF9800)
        else -> Color(0xFF2196F3)
    }

    // The raft rectangle is drawn first and centred on the same point, so this 20 px circle sits
    // in the middle of the 80×40 raft.
    drawScope.drawCircle(
        color = chachoColor,
        radius = 20f,
        center = Offset(x, y)
    )

    // Brazos en alto cuando está extasiado
    if (emotion == ChachoEmotion.ECSTATIC) {
        // Raised arms appear only for ECSTATIC. They start 15 px to each side of the centre and
        // end 25 px out and 20 px up.
        drawScope.drawLine(
            color = Color(0xFF4CAF50),
            start = Offset(x - 15f, y),
            end = Offset(x - 25f, y - 20f),
            strokeWidth = 4f
        )
        // The right arm mirrors the left one around x.
        drawScope.drawLine(
            color = Color(0xFF4CAF50),
            start = Offset(x + 15f, y),
            end = Offset(x + 25f, y - 20f),
            strokeWidth = 4f
        )
    }
}

/**
 * Cacho caminando en aguas poco profundas
 */
private fun drawChachoWalkingInWater(drawScope: DrawScope, x: Float, y: Float, emotion: ChachoEmotion) {
    // Cuerpo sobre el agua
    drawScope.drawCircle(
        color = Color(0xFF4CAF50),
        radius = 18f,
        center = Offset(x, y - 10f)
    )

    // Piernas en el agua
    drawScope.drawLine(
        color = Color(0xFF4CAF50),
        start = Offset(x - 5f, y + 5f),
        end = Offset(x - 8f, y + 15f),
        strokeWidth = 4f
    )
    // The right leg mirrors the left one. Both legs start 5 px below y while the body circle is
    // centred 10 px above it, so the figure appears to stand in the water.
    drawScope.drawLine(
        color = Color(0xFF4CAF50),
        start = Offset(x + 5f, y + 5f),
        end = Offset(x + 8f, y + 15f),
        strokeWidth = 4f
    )

    // Ondas en el agua
    repeat(5) { i ->
        drawScope.drawCircle(
            color = Color(0xFF81D4FA).copy(alpha = 0.6f),
            radius = 3f + i,
            center = Offset(x + (i - 2) * 8f, y + 20f + i * 2f)
        )
    }
}

/**
 * Balsa abandonada en el agua
 */
private fun drawAbandonedBalsa(drawScope: DrawScope, x: Float, y: Float) {
    // The abandoned raft is a 60×30 rectangle centred on the given point, drawn darker and at 0.8
    // alpha. It is smaller than the 80×40 raft used while approaching.
    drawScope.drawRect(
        color = Color(0xFF6D4C41).copy(alpha = 0.8f),
        topLeft = Offset(x - 30f, y - 15f),
        size = Size(60f, 30f)
    )
}

/**
 * Cacho en la arena de Florida
 */
private fun drawChachoOnBeach(
    drawScope: DrawScope,
    x: Float,
    y: Float,
    emotion: ChachoEmotion,
    isCollapsed: Boolean
) {
    // The collapsed pose is a 50×20 oval centred on (x, y). The standing pose uses the same
    // centre, so switching poses keeps Cacho in place.
    if (isCollapsed) {
        // Cacho desplomado
        drawScope.drawOval(
            color = Color(0xFF4CAF50),
            topLeft = Offset(x - 25f, y - 10f),
            size = Size(50f, 20f)
        )
    } else {
        // Cacho de pie
        drawScope.drawCircle(
            color = Color(0xFF4CAF50),
            radius = 18f,
            center = Offset(x, y)
        )

        // Brazos levantados
        drawScope.drawLine(
            color = Color(0xFF4CAF50),
            start = Offset(x - 15f, y),
            end = Offset(x - 30f, y - 10f),
            strokeWidth = 4f
        )
        // The right arm mirrors the left one. Both arms end 30 px out and 10 px up from the
        // centre.
        drawScope.drawLine(
            color = Color(0xFF4CAF50),
            start = Offset(x + 15f, y),
            end = Offset(x + 30f, y - 10f),
            strokeWidth = 4f
        )
    }
}

/**
 * Cacho reflexionando en la playa
 */
private fun drawChachoReflecting(drawScope: DrawScope, x: Float, y: Float, emotion: ChachoEmotion) {
    // Cabeza
    drawScope.drawCircle(
        color = Color(0xFF4CAF50),
        radius = 18f,
        center = Offset(x, y - 10f)
    )

    // Cuerpo sentado
    drawScope.drawRect(
        color = Color(0xFF4CAF50),
        topLeft = Offset(x - 15f, y),
        size = Size(30f, 15f)
    )
}

/**
 * Obtener emoji para emociones de Cacho
 */
fun getEmotionEmoji(emotion: ChachoEmotion): String {
    // The when must cover every ChachoEmotion because it is returned as an expression. HOPEFUL and
    // GRATEFUL map to the same emoji, so these two emotions look identical on a message card.
    return when (emotion) {
        ChachoEmotion.ECSTATIC -> "🤩"   // Extasiado
        ChachoEmotion.HOPEFUL -> "🙏"    // Esperanzado
        ChachoEmotion.EXHAUSTED -> "😩"  // Exhausto
        ChachoEmotion.OVERWHELMED -> "😭" // Abrumado
        ChachoEmotion.GRATEFUL -> "🙏"   // Agradecido
        ChachoEmotion.REFLECTIVE -> "😌" // Reflexivo
    }
}
