package com.sylero.elbasero.model

/**
 * Base of everything placed on the level 1 map: a position, which subclasses may override, and a
 * size.
 */
open class GameObject(
    open val x: Float,
    open val y: Float,
    val width: Float = 40f,
    val height: Float = 40f
)
