/*
 * Supplies composable text for the game's buttons and titles as object fields, so each lambda is
 * created once and reused across recompositions. Lambdas typed RowScope.() -> Unit fit a Material3
 * Button content slot. The two titles take no receiver and fit a slot that expects a plain
 * composable.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:function-naming")
internal object GameScreenLambdas {
    val alarmOffLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "APAGAR ALARMA", color = Color.White, fontSize = 12.sp)
        }

    val continueLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // No color or size is given, so the text takes them from the enclosing button's
            // content color and text style.
            Text(text = "CONTINUAR")
        }

    val retryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "INTENTAR DE NUEVO")
        }

    val mainMenuLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "MENÚ PRINCIPAL")
        }

    /**
     * It has no RowScope receiver, unlike the labels, so it cannot be passed where a Button
     * content lambda is required.
     */
    val gameOverTitle: @Composable () -> Unit =
        @Composable {
            Text(
                text = "¡GAME OVER!",
                color = Color.Red,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }

    val nextLevelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "SIGUIENTE NIVEL")
        }

    val levelCompleteTitle: @Composable () -> Unit =
        @Composable {
            Text(
                text = "¡NIVEL COMPLETADO!",
                color = Color(0xFF4CAF50),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
}
