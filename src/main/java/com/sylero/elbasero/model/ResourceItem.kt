/*
 * Immutable resource pickup at a position; starts uncollected, changes need new instances.
 */
package com.sylero.elbasero.model

data class ResourceItem(
    override val x: Float,
    override val y: Float,
    val type: ResourceType,
    val isCollected: Boolean = false,
    val isHidden: Boolean = true // Empieza oculto
) : GameObject(x, y)
