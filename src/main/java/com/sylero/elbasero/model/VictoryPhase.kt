package com.sylero.elbasero.model

// Estados de la victoria/final
enum class VictoryPhase {
    /**
     * VictoryState defaults to APPROACHING; reordering these constants changes their ordinal
     * values.
     */
    APPROACHING,      // Acercándose a la costa
    SHALLOW_WATER,    // Aguas poco profundas
    TOUCHING_SAND,    // Tocando la arena
    COLLAPSE_RELIEF,  // Colapso de alivio en la orilla
    CELEBRATION,      // Celebración con la gente
    REFLECTION,       // Reflexión final
    CREDITS          // Créditos finales
}
