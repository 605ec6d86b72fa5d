package com.sylero.elbasero

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Arrow button contents for the walking controls.
object `ComposableSingletons$ChachoWalkingKt` {

    /**
     * Each arrow is plain Text, so its size and color come from the enclosing button's style.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = "←")
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(text = "↑")
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "→")
    }
}
