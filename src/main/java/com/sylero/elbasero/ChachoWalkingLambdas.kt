/*
 * Supplies three arrow glyphs as RowScope composable lambdas; callers pick a direction by choosing
 * which value to pass.
 */
package com.sylero.elbasero

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Arrow button contents for the walking controls.
object ChachoWalkingLambdas {

    /**
     * Only left, up and right exist here, so there is no down arrow.
     */
    internal val leftArrow: @Composable RowScope.() -> Unit = {
        Text(text = "←")
    }

    internal val upArrow: @Composable RowScope.() -> Unit = {
        Text(text = "↑")
    }

    internal val rightArrow: @Composable RowScope.() -> Unit = {
        Text(text = "→")
    }
}
