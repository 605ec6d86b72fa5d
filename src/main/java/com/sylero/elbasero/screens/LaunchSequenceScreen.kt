/*
 * Plays a timed launch sequence: one coroutine, started when the screen enters composition, steps
 * an integer phase from 0 to 4 over about seven seconds and then calls onComplete. The phase is
 * Compose state, so each step recomposes the card. The card picks a caption by phase, shows a
 * progress bar from phase 2 on, and adds a final line at phase 4. Callers supply only the
 * completion callback.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun LaunchSequenceScreen(
    onComplete: () -> Unit
) {
    // remember keeps the phase across recompositions, since without it every recomposition would
    // reset it to 0; it is not saved across activity recreation, so the sequence would start again
    // then.
    var animationPhase by remember { mutableStateOf(0) }

    // The Unit key runs the effect once per entry into composition, and leaving composition
    // cancels it, so onComplete is then never called.
    LaunchedEffect(Unit) {
        // The delays add up, so the phase turns 1, 2, 3 and 4 at 1, 3, 5 and 7 seconds after
        // start.
        delay(1000)
        animationPhase = 1

        delay(2000)
        animationPhase = 2

        delay(2000)
        animationPhase = 3

        delay(2000)
        animationPhase = 4

        // onComplete runs about 8 seconds after start, one second after the last phase appears.
        delay(1000)
        onComplete()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF0277BD),
                        Color(0xFF0288D1),
                        Color(0xFF03A9F4)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.padding(32.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.8f)
            )
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = when(animationPhase) {
                        0 -> "\uD83D\uDD28 \"¡Bueno, ya está la balsa!\""
                        1 -> "\uD83D\uDCAA \"¡Dale, Chacho! ¡Empuja con todo!\""
                        2 -> "\uD83C\uDF0A \"¡La balsa está en el agua!\""
                        3 -> "\u2B50 \"¡¡¡RUMBO A LA FLORIDA!!!\""
                        4 -> "\uD83D\uDEA3\u200D\u2642\uFE0F \"¡Que Dios me acompañe!\""
                        else -> ""
                    },
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The check uses >=, so the bar and its label stay visible through phases 2, 3 and
                // 4; with no progress value given, the bar is indeterminate.
                if (animationPhase >= 2) {
                    LinearProgressIndicator(
                        modifier = Modifier.width(200.dp),
                        color = Color(0xFF4CAF50)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Lanzándose al mar...",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp
                    )
                }

                // This line shows only in phase 4, during the last second before onComplete.
                if (animationPhase >= 4) {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "\uD83C\uDF0A\uD83C\uDF0A\uD83C\uDF0A\uD83C\uDF0A\uD83C\uDF0A",
                        fontSize = 24.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
