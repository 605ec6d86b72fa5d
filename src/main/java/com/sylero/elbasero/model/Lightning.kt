package com.sylero.elbasero.model

/**
 * Representa un relámpago con animación
 *
 * @param x Posición X del relámpago
 * @param y Posición Y del relámpago
 * @param intensity Intensidad del relámpago
 * @param duration Duración en frames
 * @param currentFrame Frame actual de la animación
 */
class Lightning(
    val x: Float,
    val y: Float,
    val intensity: Float = 1f,
    val duration: Int = 10,
    var currentFrame: Int = 0
)
