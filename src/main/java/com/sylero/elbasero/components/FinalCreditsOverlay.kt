/*
 * Builds the end screen of a won game from two dark cards pushed to the top and bottom of the
 * available space. The upper card reads every figure it shows from the GameStatistics passed in,
 * and the lower card holds only fixed credit lines. Both go through the private CreditsCard, so
 * they share width, background and centring, and each caller's Text items stack in the order they
 * are written.
 */
package com.sylero.elbasero.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.model.GameStatistics

/**
 * Créditos finales con las estadísticas de la partida.
 */
@Composable
fun FinalCreditsOverlay(statistics: GameStatistics, modifier: Modifier = Modifier) {
    // Statistics at the top and credits at the bottom leave the middle of the screen free, so
    // the narrative messages of the credits phase stay readable between the two cards.
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The statistics card. Each value is read from statistics when the overlay composes, so a
        // new GameStatistics passed in redraws the figures.
        CreditsCard {
            Text(
                text = "🏆 ¡LIBERTAD! 🏆",
                color = Color(0xFFFFD700),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            // survivalRating is inserted through its string form, with no mapping here. The bottom
            // padding separates the rating from the figures below it.
            Text(
                text = "CALIFICACIÓN: ${statistics.survivalRating}",
                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
                color = Color(0xFFFF8C00),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // totalPlayTime is in milliseconds, e.g. 1200000 shows as 20:00.
            Text(
                text = "⏱️ Tiempo total: ${statistics.totalPlayTime / 60000}:${String.format("%02d", statistics.totalPlayTime / 1000 % 60)}",
                color = Color.White,
                fontSize = 14.sp
            )
            Text(
                text = "⭐ Puntuación: ${statistics.totalScore}",
                color = Color.White,
                fontSize = 14.sp
            )
            // The bonus goes through toInt, so a fractional bonus such as 149.9 shows as 149, not
            // 150.
            Text(
                text = "🎁 Bonus de llegada: ${statistics.bonusPoints.toInt()}",
                color = Color.White,
                fontSize = 14.sp
            )
        }

        // The credits card. Nothing in it depends on statistics, so it looks the same on every
        // run.
        CreditsCard {
            Text(
                text = "🎬 CRÉDITOS",
                color = Color(0xFF4CAF50),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // TextAlign.Center matters only when this line wraps: each wrapped line is then
            // centred too, not just the block as a whole.
            Text(
                text = "\"El Balsero\" - La historia de El Chacho",
                color = Color.Gray,
                fontSize = 14.sp,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center
            )
            // The top padding separates the thanks line from the title above it.
            Text(
                text = "🙏 GRACIAS POR JUGAR",
                modifier = Modifier.padding(top = 4.dp),
                color = Color(0xFFFFD700),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/** A dark card whose content is centred, with 16 dp padding. */
@Composable
private fun CreditsCard(content: @Composable ColumnScope.() -> Unit) {
    // The card fills the parent's width, so both cards in the overlay line up at the same width
    // whatever their content.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Color.Black.copy(alpha = 0.85f)
        )
    ) {
        // fillMaxWidth lets the horizontal centring use the whole card width rather than the width
        // of the widest child. content is passed straight through as the ColumnScope lambda, so
        // the caller's items stack in call order.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}
