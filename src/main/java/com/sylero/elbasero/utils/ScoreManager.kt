package com.sylero.elbasero.utils

import com.sylero.elbasero.model.ResourceType

/**
 * Points of level 1: each resource collected scores by how hard it is to find, and the level's end
 * adds a stealth bonus that shrinks as detection rises.
 */
object ScoreManager {

    fun calculateResourceScore(type: ResourceType): Int {
        return when (type) {
            ResourceType.MADERA -> 50
            ResourceType.CUERDA -> 75
            ResourceType.COMIDA -> 100
            ResourceType.AGUA -> 100
        }
    }

    /**
     * 500 points unseen, falling by 5 for each point of detection: 40 gives 300, and 100 gives 0.
     */
    fun calculateStealthBonus(detectionLevel: Int): Int {
        return 500 - detectionLevel.coerceIn(0, 100) * 5
    }
}
