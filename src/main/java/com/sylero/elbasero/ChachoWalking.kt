/*
 * Draws a walking sprite on a black screen and moves it with three arrow buttons. ChachoWalker
 * keeps the facing direction, the frame index and two Animatable coordinates in remembered state.
 * A keyed effect cycles the frame index, and the facing picks which four-image list is drawn. Each
 * button calls move, which sets the facing and launches a 300 ms animation of one coordinate on
 * the composable's coroutine scope. The image offset then reads the animated values as they
 * change.
 */
package com.sylero.elbasero

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ChachoWalker() {
    val directionState = remember { mutableStateOf(Direction.UP) }
    val frameIndex = remember { mutableStateOf(0) }
    // Coordinates are in pixels, not dp, because the offset lambda builds an IntOffset from them,
    // truncating with toInt; both start at 300.
    val posX = remember { Animatable(300f) }
    val posY = remember { Animatable(300f) }
    val scope = rememberCoroutineScope()

    // Animación de sprite (frames)
    LaunchedEffect(directionState.value) {
        // The effect is keyed on the direction, so turning cancels this loop and starts a new one,
        // while a press in the same direction leaves it running; the loop ends only when the
        // effect is cancelled.
        while (true) {
            delay(200)
            // Wraps within 0..3, e.g. 3 becomes (3+1)%4 = 0, matching the four entries of every
            // list below, so the index stays valid after a turn without a reset.
            frameIndex.value = (frameIndex.value + 1) % 4
        }
    }

    // The when has no else branch, so it must cover every Direction value for this to compile.
    val frames = when (directionState.value) {
        Direction.UP -> listOf(
            R.drawable.walk_up_0,
            R.drawable.walk_up_1,
            R.drawable.walk_up_2,
            R.drawable.walk_up_3
        )
        Direction.LEFT -> listOf(
            R.drawable.walk_left_0,
            R.drawable.walk_left_1,
            R.drawable.walk_left_2,
            R.drawable.walk_left_0
        )
        Direction.RIGHT -> listOf(
            R.drawable.walk_right_0,
            R.drawable.walk_right_1,
            R.drawable.walk_right_2,
            R.drawable.walk_right_3
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

        // El sprite animado
        Image(
            painter = painterResource(frames[frameIndex.value]),
            contentDescription = "Chacho",
            modifier = Modifier
                .size(128.dp)
                .offset { IntOffset(posX.value.toInt(), posY.value.toInt()) }
        )

        // Fila de controles
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center
        ) {
            // Each press moves 20 pixels; the scope is the one remembered above, so its animations
            // are cancelled when ChachoWalker leaves the composition.
            Button(
                onClick = { move(20f, scope, directionState, posX, posY, Direction.LEFT) },
                content = ChachoWalkingLambdas.leftArrow
            )

            Spacer(modifier = Modifier.width(8.dp))

            Button(
                onClick = { move(20f, scope, directionState, posX, posY, Direction.UP) },
                content = ChachoWalkingLambdas.upArrow
            )

            Spacer(modifier = Modifier.width(8.dp))

            Button(
                onClick = { move(20f, scope, directionState, posX, posY, Direction.RIGHT) },
                content = ChachoWalkingLambdas.rightArrow
            )
        }
    }
}

private fun move(
    step: Float,
    scope: CoroutineScope,
    directionState: MutableState<Direction>,
    posX: Animatable<Float, AnimationVector1D>,
    posY: Animatable<Float, AnimationVector1D>,
    newDirection: Direction
) {
    directionState.value = newDirection
    val (dx, dy) = when (newDirection) {
        // UP gives a negative dy because screen y grows downward.
        Direction.UP -> 0f to -step
        Direction.LEFT -> -step to 0f
        Direction.RIGHT -> step to 0f
    }
    // Targets are built on the running move's target, so a press during a running move adds its
    // step instead of cutting the earlier one short.
    scope.launch {
        // Only the axis that moves is animated, so a press on the other axis never cancels it.
        if (dx != 0f) posX.animateTo(posX.targetValue + dx, animationSpec = tween(300))
        // Example: from 300, two quick UP presses target 280 and then 260, since the second reads
        // the first's target rather than the current value.
        if (dy != 0f) posY.animateTo(posY.targetValue + dy, animationSpec = tween(300))
    }
}
