/*
 * Lists the four debris kinds that Debris.debrisType can take.
 */
package com.sylero.elbasero.model

enum class DebrisType {
    WOOD_PLANK,
    PLASTIC_BOTTLE,
    ROPE,
    BARREL
}
