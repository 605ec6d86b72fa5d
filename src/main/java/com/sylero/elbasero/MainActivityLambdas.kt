/*
 * Supplies one ColumnScope lambda that builds a padded two-part text panel and one RowScope lambda
 * with a single label. The tribute lambda nests its own Column inside the caller's column, so the
 * 16dp padding wraps the title and body together while the caller controls outer placement and
 * background. Both are vals without state, so the same lambda instance is reused on every
 * composition.
 */
package com.sylero.elbasero

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card content of the tribute text and the back-to-menu button label.
object MainActivityLambdas {

    /**
     * The receiver restricts callers to a ColumnScope; nothing inside reads it, as the inner
     * Column does its own layout.
     */
    internal val tributeText: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp)) {
            // The colour is an ARGB Long whose leading FF means fully opaque. Center alignment
            // only shows when the Text is wider than its lines, since no width modifier is set
            // here.
            Text(
                text = "🌊 Homenaje a Celia Cruz y los Balseros",
                color = Color(0xFFFFD700),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // Gives a fixed 12dp vertical gap between the title and the body; no width is set, so
            // the Spacer adds only height.
            Spacer(modifier = Modifier.height(12.dp))
            // The body is one literal split into paragraphs by \n\n. Justify stretches each full
            // line, but the last line of each paragraph stays left-aligned. A 20sp line height on
            // 14sp text adds extra spacing between lines.
            Text(
                text = "Esta aplicación no es solo un juego: es un homenaje a la excelentísima Celia Cruz, quien nunca dejó de amar a Cuba a pesar de su exilio, y también a todos los balseros que arriesgaron su vida buscando un sueño de libertad y prosperidad en otras tierras.\n\nDurante las décadas de los 80, 90 y principios del 2000, miles de cubanos se lanzaron al mar en balsas improvisadas. Según estimaciones, más de 35,000 personas lograron llegar a las costas de la Florida en distintas oleadas migratorias, especialmente durante el éxodo del Mariel en 1980 y la crisis de los balseros de 1994.\n\nPero no todos alcanzaron la otra orilla. Se calcula que al menos 1 de cada 4 balseros murió en el intento, víctima de la deshidratación, los tiburones, las tormentas o simplemente porque su embarcación nunca resistió el viaje. Eso significa que miles de vidas quedaron perdidas en el mar Caribe, un cementerio azul que guarda silenciosamente los nombres de aquellos que nunca pudieron abrazar la libertad.\n\nMientras tanto, millones permanecieron en Cuba, enfrentando la realidad de un sistema que limitaba sus sueños, sus derechos y sus oportunidades. Muchos eligieron quedarse, resistir y sobrevivir, llevando el dolor de la separación familiar y la esperanza de un futuro distinto.\n\nHoy, nuevas generaciones crecen sin conocer de cerca estos episodios. La historia se diluye en el tiempo, y es por eso que este homenaje existe: para recordar que la libertad nunca fue gratis, que miles la buscaron al precio más alto, y que el amor por una patria puede sobrevivir incluso lejos de su tierra.\n\nEste legado no debe olvidarse. Que las voces de Celia Cruz, con su inconfundible '¡Azúcar!', y de cada balsero anónimo, sigan resonando como un recordatorio de que la esperanza, la fe y el coraje pueden más que cualquier dictadura.\n\nA ustedes, balseros de Cuba: este juego es su victoria final.",
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Justify,
                lineHeight = 20.sp,
            )
        }
    }

    /**
     * An emoji plus uppercase text in a single Text, so both stay on the same line unless the row
     * is too narrow.
     */
    internal val backToMenuLabel: @Composable RowScope.() -> Unit = {
        Text(text = "🏠 VOLVER AL MENÚ")
    }
}
