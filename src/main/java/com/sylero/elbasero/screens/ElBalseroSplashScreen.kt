/*
 * Shows an animated splash screen and then calls a navigation callback. The root composable runs
 * one timed sequence: it waits, springs the logo and title in, fades in the subtitle, dots and
 * footer, waits again, navigates, then fades out. Three helper composables each own their own
 * Animatable state and coroutines. The logo spins once, emoji fall and fade, and three dots bob in
 * a loop while their colour pulses. The root reads its two Animatables inside modifiers, so each
 * animation frame redraws the elements that use them.
 */
package com.sylero.elbasero.screens

import android.media.MediaPlayer
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onNavigateToMenu is called exactly once, after the intro sequence ends; nothing else here
 * triggers navigation.
 */
@Composable
fun ElBalseroSplashScreen(
    onNavigateToMenu: () -> Unit
) {
    // Estados para animaciones
    val logoScale = remember { Animatable(0f) }
    // logoScale drives the scale of the logo and the title, while contentAlpha drives the opacity
    // of the subtitle, the loading dots and the footer; both start at 0, so those elements are
    // invisible on the first frame.
    val contentAlpha = remember { Animatable(0f) }

    // Estado para el reproductor de audio
    val context = LocalContext.current
    // Kept in remembered state so that the cleanup at the end of the effect sees the same
    // reference across recompositions.
    var mediaPlayer by remember { mutableStateOf<MediaPlayer?>(null) }

    // Keyed on Unit, so it runs once per entry into composition. Each animateTo suspends until it
    // finishes, so the steps run strictly in order. Navigation therefore comes about 500 + spring
    // time + 2500 + 4500 ms after start, which is roughly 7.5 s plus the spring.
    LaunchedEffect(Unit) {
        // Retraso inicial
        delay(500)

        // Iniciar animaciones
        logoScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 200f))
        // Starts only after the spring has settled, so the subtitle fades in after the logo has
        // finished growing.
        contentAlpha.animateTo(1f, tween(2500, easing = LinearOutSlowInEasing))

        // Esperar antes de navegar
        delay(4500)

        // Navegar
        onNavigateToMenu()

        // Desvanecer contenido
        contentAlpha.animateTo(0f, tween(600))

        // Liberar recursos
        mediaPlayer?.stop()
        // Stop comes before release, and the field is then cleared so that no later code touches a
        // released player.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    // Contenedor principal
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF005A9C),
                        Color(0xFF003050),
                        MaterialTheme.colorScheme.background
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {

        // Elementos caídos animados
        FallingElements(modifier = Modifier.fillMaxSize())

        // The Column is declared after FallingElements, so the Box draws it on top of the falling
        // emoji.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {

            // Logo animado
            LogoAnimation(
                modifier = Modifier.scale(logoScale.value)
            )

            Spacer(modifier = Modifier.height(24.dp))

            // título
            Text(
                text = "EL BALSERO",
                modifier = Modifier.scale(logoScale.value),
                color = Color(0xFFFFCC00),
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(8.dp))

            // subtítulo
            Text(
                text = "Navega hacia tus sueños",
                modifier = Modifier.graphicsLayer { alpha = contentAlpha.value },
                color = Color.White.copy(alpha = contentAlpha.value),
                fontSize = 20.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(40.dp))

            // puntos de carga
            LoadingDotsAnimation(
                modifier = Modifier.graphicsLayer { alpha = contentAlpha.value }
            )
        }

        // Texto inferior
        Text(
            text = "Un proyecto historico",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp)
                .graphicsLayer { alpha = contentAlpha.value },
            color = Color.White.copy(alpha = contentAlpha.value * 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Applies the caller's modifier first, so the parent's scale also affects this box. The rotation
 * runs independently of that scale.
 */
@Composable
fun LogoAnimation(modifier: Modifier = Modifier) {
    // Animación de rotación
    val logoRotation = remember { Animatable(0f) }

    // Starts on first composition, alongside the parent's 500 ms delay. The 1500 ms turn therefore
    // ends about 1000 ms after the scale spring begins, and then the logo stays at 360°, which
    // looks the same as 0°.
    LaunchedEffect(Unit) {
        logoRotation.animateTo(
            targetValue = 360f,
            animationSpec = tween(
                durationMillis = 1500,
                easing = FastOutSlowInEasing
            )
        )
    }

    Box(
        modifier = modifier
            .size(120.dp)
            .graphicsLayer {
                // Rotating around the Y axis makes the box turn edge-on at 90° and 270°, so it
                // looks like a card flip rather than a spin.
                rotationY = logoRotation.value
                // Elevation is given in pixels, not dp. With the default rectangle shape, clip
                // cuts the content to the 120 dp box.
                shadowElevation = 8f
                clip = true
            },
        contentAlignment = Alignment.Center
    ) {
        // At 100 dp inside a 120 dp box, this leaves a 10 dp margin on each side.
        Image(
            painter = painterResource(id = R.drawable.balsa_sprite),
            contentDescription = "El Balsero Logo",
            modifier = Modifier.size(100.dp).align(Alignment.Center)

        )
    }
}

/**
 * Each of the count emoji starts 100 dp above the top, drops to 600 dp, bounces back to 580 dp,
 * then fades out. With the default count of 10, the last one starts at 1350 ms and is gone at 1350
 * + 2000 + 400 + 800 = 4550 ms.
 */
@Composable
fun FallingElements(
    modifier: Modifier = Modifier,
    count: Int = 10,
) {
    // Emoji are chosen by index % 5, so with count 10 each one appears twice.
    val elements = listOf("🌊", "☀️", "☁️", "🐟", "⚓️")
    // Launching one child coroutine per element lets all drops run at the same time. Awaiting them
    // one by one inside the effect would run them one after another.
    val coroutineScope = rememberCoroutineScope()

    // Animaciones para cada elemento
    val animations = remember {
        // Both lists are sized once from count on the first composition, so animations and alphas
        // always line up by index.
        List(count) { Animatable(-100f) }
    }

    val alphas = remember {
        List(count) { Animatable(1f) }
    }

    // Iniciar animaciones de caída
    LaunchedEffect(Unit) {
        animations.forEachIndexed { index, animatable ->
            coroutineScope.launch {
                // Staggers the start times by 150 ms per index: index 0 starts at once and index 9
                // waits 1350 ms.
                delay((index * 150).toLong())
                animatable.animateTo(
                    targetValue = 600f,
                    animationSpec = tween(
                        durationMillis = 2000,
                        easing = LinearOutSlowInEasing
                    )
                )

                // Pequeña oscilación
                animatable.animateTo(
                    targetValue = 580f,
                    animationSpec = tween(400)
                )

                // Desvanecer
                alphas[index].animateTo(0f, tween(800))
            }
        }
    }

    // Renderizar elementos
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The horizontal offset is (index * 50) % 350 dp. Indices 0–6 land at 0–300 dp, then the
        // value wraps, so 7, 8 and 9 reuse 0, 50 and 100 dp. The vertical position is the animated
        // value read as dp.
        animations.forEachIndexed { index, animatable ->
            Text(
                text = elements[index % elements.size],
                modifier = Modifier
                    .offset(
                        x = ((index * 50) % 350).dp,
                        y = animatable.value.dp
                    ),
                color = Color.White.copy(alpha = alphas[index].value),
                fontSize = 36.sp
            )
        }
    }
}

/**
 * Three dots each rise and fall in 350 ms per leg, then pause for 120, 240 and 360 ms in turn.
 * Their cycles of 820, 940 and 1060 ms drift out of phase, while the shared colour swings between
 * white and gold every 1200 ms.
 */
@Composable
fun LoadingDotsAnimation(
    modifier: Modifier = Modifier,
    dotSize: Dp = 14.dp,
    spacing: Dp = 8.dp,
    travelDistance: Dp = 8.dp
) {
    // remember is called in the same order on every composition, so each dot keeps its own
    // Animatable by position.
    val dots = List(3) { remember { Animatable(0f) } }
    val coroutineScope = rememberCoroutineScope()

    // Animación de color llamativa
    val dotColor by rememberInfiniteTransition(label = "colorAnimation")
        .animateColor(
            initialValue = Color.White,
            targetValue = Color(0xFFFFD700),
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1200),
                repeatMode = RepeatMode.Reverse
            ),
            label = "color"
        )

    LaunchedEffect(Unit) {
        dots.forEachIndexed { index, animatable ->
            coroutineScope.launch {
                while (true) {
                    animatable.animateTo(
                        targetValue = -travelDistance.value,
                        animationSpec = tween(350)
                    )
                    animatable.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(350)
                    )
                    // The pause grows with the index, so later dots wait longer between bounces
                    // and the wave spreads out over time.
                    delay((index + 1) * 120L)
                }
            }
        }
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each dot is a text bullet. Its size comes from dotSize's number used as sp, so the
        // default is 14 sp.
        dots.forEach { dot ->
            Text(
                text = "•",
                modifier = Modifier.graphicsLayer {
                    translationY = dot.value
                },
                color = dotColor,
                fontSize = dotSize.value.sp
            )
        }
    }
}
