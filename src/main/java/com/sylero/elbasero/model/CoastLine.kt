/*
 * Wraps an ordered list of CoastSegment entries that together describe the shore.
 */
package com.sylero.elbasero.model

data class CoastLine(
    val segments: List<CoastSegment>
)
