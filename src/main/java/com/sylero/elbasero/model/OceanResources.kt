/*
 * Immutable supply counts: comida and agua start at 3, energia at 100.
 */
package com.sylero.elbasero.model

data class OceanResources(
    val comida: Int = 3,
    val agua: Int = 3,
    val energia: Int = 100
)
