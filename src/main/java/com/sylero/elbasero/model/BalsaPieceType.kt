/*
 * Lists the five piece kinds that BalsaPiece.type can take.
 */
package com.sylero.elbasero.model

enum class BalsaPieceType {
    MADERA_BASE,
    MADERA_LADO,
    CUERDA_UNION,
    BARRIL_AGUA,
    MOCHILA_COMIDA
}
