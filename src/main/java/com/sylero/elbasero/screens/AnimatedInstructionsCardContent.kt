/*
 * Holds a composable lambda and runs it unchanged whenever Content is called inside a Column.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

private class AnimatedInstructionsCardContent(private val content: @Composable () -> Unit) {
    @Composable
    fun ColumnScope.Content() {
    content()
}
}
