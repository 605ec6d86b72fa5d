/*
 * Shows the main menu as a centred column on a vertical blue gradient: the title, then two 220 dp
 * buttons. The screen holds no state. Each button only calls the callback it was given,
 * onStartGame or onShowInstructions, so what happens next is up to the caller.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Main menu, shown after the splash: the play button starts level 1 and the second button opens the
 * instructions.
 */
@Composable
fun MenuScreen(
    onStartGame: () -> Unit,
    onShowInstructions: () -> Unit
) {
    // Arrangement.Center with fillMaxSize keeps the title and buttons centred as a group on any
    // screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF005A9C), Color(0xFF003050)))),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "EL BALSERO",
            color = Color(0xFFFFCC00),
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(40.dp))

        // The label comes from a shared val in MenuScreenLambdas rather than an inline lambda, so
        // the same content instance is passed on every recomposition.
        Button(
            onClick = onStartGame,
            modifier = Modifier.width(220.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
            content = MenuScreenLambdas.playLabel
        )

        Spacer(modifier = Modifier.height(16.dp))

        // This button's label is written inline, unlike the play button's shared one.
        OutlinedButton(
            onClick = onShowInstructions,
            modifier = Modifier.width(220.dp)
        ) {
            Text(text = "📋 CÓMO JUGAR", color = Color.White)
        }
    }
}
