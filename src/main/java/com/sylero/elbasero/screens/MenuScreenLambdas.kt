/*
 * Keeps the menu's play button label as one stored RowScope lambda, so the same instance reaches
 * the Button on every recomposition.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:function-naming")
internal object MenuScreenLambdas {
    val playLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // Only size and weight are set, so the color comes from the button's content color.
            Text(
                text = "JUGAR",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
}
