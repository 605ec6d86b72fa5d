/*
 * Holds the bitmaps a Compose screen can draw for one level, grouped by the comments into pieces,
 * selection and placement states, character poses, tools, effects, environment and raft
 * progression images.
 */
package com.sylero.elbasero.screens

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Every property is nullable and defaults to null, so any subset of sprites can be supplied.
 * Level2Sprites() holds none, so readers must handle a missing bitmap. As a data class it compares
 * by value, and copy(...) returns an instance with the named sprites replaced and the rest
 * unchanged.
 */
data class Level2Sprites(
    val maderaBaseSprite: ImageBitmap? = null,
    val maderaLadoSprite: ImageBitmap? = null,
    val cuerdaUnionSprite: ImageBitmap? = null,
    val barrilAguaSprite: ImageBitmap? = null,
    val mochilaComidaSprite: ImageBitmap? = null,

    // Visual states
    val pieceSelectedGlow: ImageBitmap? = null,
    val pieceCorrectGlow: ImageBitmap? = null,
    val piecePlacedCheck: ImageBitmap? = null,

    // Chachito construction sprites
    val chachoHammering: ImageBitmap? = null,
    val chachoTying: ImageBitmap? = null,
    val chachoThinking: ImageBitmap? = null,
    val chachoWiping: ImageBitmap? = null,
    val chachoWorking: ImageBitmap? = null,

    // Construction tools
    val hammerSprite: ImageBitmap? = null,
    val sawSprite: ImageBitmap? = null,
    val ropeSprite: ImageBitmap? = null,

    // Effects
    val sparksEffect: ImageBitmap? = null,
    val sawdustEffect: ImageBitmap? = null,
    val sweatDrops: ImageBitmap? = null,

    // Environment
    val dockBackground: ImageBitmap? = null,
    val beachSand: ImageBitmap? = null,
    val palmTrees: ImageBitmap? = null,
    val waves: ImageBitmap? = null,
    val constructionArea: ImageBitmap? = null,
    val woodPile: ImageBitmap? = null,
    val toolBox: ImageBitmap? = null,
    val waterBucket: ImageBitmap? = null,
    val seagull: ImageBitmap? = null,

    // Construction progression visuals
    val raftFrame1: ImageBitmap? = null,
    val raftFrame2: ImageBitmap? = null,
    val raftFrame3: ImageBitmap? = null,
    val raftComplete: ImageBitmap? = null,
    val constructionZoneMarker: ImageBitmap? = null,
    val dragIndicator: ImageBitmap? = null,
    val successIcon: ImageBitmap? = null
)
