/*
 * Lists the four compass directions as plain constants.
 */
package com.sylero.elbasero.model

enum class Direction {
    NORTH, SOUTH, EAST, WEST
}
