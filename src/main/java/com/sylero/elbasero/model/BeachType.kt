/*
 * Lists three shore kinds; CoastSegment uses SANDY when none is given.
 */
package com.sylero.elbasero.model

enum class BeachType {
    SANDY,
    ROCKY,
    MANGROVE
}
