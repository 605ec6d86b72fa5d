/*
 * Keeps two Button label lambdas as object fields, so each is built once and the same instance
 * reaches the button on every recomposition.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:function-naming")
internal object ConstructionScreenLambdas {
    val retryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = "🔄 Reintentar", color = Color.White, fontSize = 16.sp)
        }

    val backToMenuLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // Smaller text in a fixed custom color, setting it apart from the white retry label
            // above.
            Text(text = "🏠 Volver al Menú", color = Color(0xFF90CAF9), fontSize = 14.sp)
        }
}
