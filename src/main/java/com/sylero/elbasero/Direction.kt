/*
 * Defines three fixed directions: up, left and right.
 */
package com.sylero.elbasero

enum class Direction {
    UP, LEFT, RIGHT
}
