/*
 * Holds one police unit's position, patrol waypoints as x-y pairs, route index, detection radius
 * and alert flag.
 */
package com.sylero.elbasero.model

data class Police(
    override val x: Float,
    override val y: Float,
    val patrolRoute: List<Pair<Float, Float>>,
    val currentRouteIndex: Int = 0,
    val detectionRadius: Float = 80f,
    val speed: Float = 3f,
    val isAlerting: Boolean = false
) : GameObject(x, y)
