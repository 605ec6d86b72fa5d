package com.sylero.elbasero.model

/**
 * Nothing here checks that startY lies before endY.
 */
data class CoastSegment(
    val x: Float,           // Posición X del segmento de costa
    val startY: Float,      // Inicio de esta sección de playa
    val endY: Float,        // Fin de esta sección de playa
    val beachType: BeachType = BeachType.SANDY
)
