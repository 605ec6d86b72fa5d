/*
 * Lists the five kinds of person a BeachPerson can be.
 */
package com.sylero.elbasero.model

enum class BeachPersonType {
    FISHERMAN,
    COAST_GUARD,
    FAMILY,
    JOGGER,
    CURIOUS_ONLOOKER
}
