package com.sylero.elbasero.screens

import androidx.compose.ui.graphics.ImageBitmap

/**
 * 🎨 Contenedor de sprites para el Nivel 1
 *
 * Cada imagen es opcional (null por defecto).
 */
data class Level1Sprites(
    val chachoNorth:   ImageBitmap? = null,
    val chachoSouth:   ImageBitmap? = null,
    val chachoEast:    ImageBitmap? = null,
    val chachoWest:    ImageBitmap? = null,
    val chachoIdle:    ImageBitmap? = null,
    val chachoDetected: ImageBitmap? = null,
    val chachoCaught:  ImageBitmap? = null,

    val maderaSprite:  ImageBitmap? = null,
    val cuerdaSprite:  ImageBitmap? = null,
    val comidaSprite:  ImageBitmap? = null,
    val aguaSprite:    ImageBitmap? = null,

    val policeNorth:   ImageBitmap? = null,
    val policeSouth:   ImageBitmap? = null,
    val policeEast:    ImageBitmap? = null,
    val policeWest:    ImageBitmap? = null,
    val policeAlert:   ImageBitmap? = null,

    val habanaBuilding1:   ImageBitmap? = null,
    val habanaBuilding2:   ImageBitmap? = null,
    val habanaBuilding3:   ImageBitmap? = null,
    val habanaStreet:      ImageBitmap? = null,
    val habanaBackground:  ImageBitmap? = null,

    val detectionAlert:     ImageBitmap? = null,
    val resourceGlow:       ImageBitmap? = null,
    val footsteps:          ImageBitmap? = null,
    val shadow:             ImageBitmap? = null,

    val cdrIdle:            ImageBitmap? = null,
    val cdrAlert:           ImageBitmap? = null,
    val cdrCalling:         ImageBitmap? = null,

    val alarmIcon:          ImageBitmap? = null,
    val telephoneIcon:      ImageBitmap? = null
)
