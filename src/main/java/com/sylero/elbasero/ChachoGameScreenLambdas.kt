/*
 * Holds two fixed Spanish text labels as composable lambdas with a RowScope receiver, ready for
 * row-based content slots.
 */
package com.sylero.elbasero

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents shared by the Chacho game screen.
object ChachoGameScreenLambdas {

    /**
     * Takes no parameters, so every call site shows identical text.
     */
    internal val giveWaterLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Darle Agua a Chacho")
    }

    internal val restartLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Reiniciar")
    }
}
