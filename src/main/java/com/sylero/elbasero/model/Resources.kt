/*
 * Immutable per-kind counts, zero by default; total() sums them, e.g. 2+1+0+3=6.
 */
package com.sylero.elbasero.model

data class Resources(
    val madera: Int = 0,
    val cuerda: Int = 0,
    val comida: Int = 0,
    val agua: Int = 0
) {
    fun total() = madera + cuerda + comida + agua
}
