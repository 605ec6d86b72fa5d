package com.sylero.elbasero.screens

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Sprites del nivel 4: Chacho en la balsa rumbo a Miami.
 *
 * Todos los sprites son opcionales (null por defecto).
 */
data class Level4Sprites(
    // ── BALSA ──
    val raftExcellent: ImageBitmap? = null,
    val raftGood: ImageBitmap? = null,
    val raftDamaged: ImageBitmap? = null,
    val raftCritical: ImageBitmap? = null,
    val raftSinking: ImageBitmap? = null,

    // ── CHACHO ──
    val chachoStrong: ImageBitmap? = null,
    val chachoTired: ImageBitmap? = null,
    val chachoExhausted: ImageBitmap? = null,
    val chachoCritical: ImageBitmap? = null,
    val chachoSwimming: ImageBitmap? = null,
    val chachoHappy: ImageBitmap? = null,
    val chachoPraying: ImageBitmap? = null,
    val chachoNormal: ImageBitmap? = null,

    // ── OLAS ──
    val waveSmall: ImageBitmap? = null,
    val waveDangerous: ImageBitmap? = null,
    val waveDeadly: ImageBitmap? = null,
    val tsunami: ImageBitmap? = null,
    val whitefoam: ImageBitmap? = null,
    val foamTrail: ImageBitmap? = null,

    // ── LLUVIA ──
    val rainNormal: ImageBitmap? = null,
    val rainCollectable: ImageBitmap? = null,
    val waterDrop: ImageBitmap? = null,

    // ── COMIDA ──
    val foodFloating: ImageBitmap? = null,


    val barrel: ImageBitmap? = null,
    val stormClouds: ImageBitmap? = null,
    val lightning: ImageBitmap? = null,
    val lightningStrike: ImageBitmap? = null,

    // ── PELIGROS ──
    val sharkFin: ImageBitmap? = null,
    val sharkAttacking: ImageBitmap? = null,
    val debris: ImageBitmap? = null,
    val metalDebris: ImageBitmap? = null,
    val seaweed: ImageBitmap? = null,

    // ── MIAMI SILUETA ──
    val miamiSkyline: ImageBitmap? = null,
    val floridaCoast: ImageBitmap? = null,
    val lighthouse: ImageBitmap? = null,
    val palmTrees: ImageBitmap? = null,
    val beach: ImageBitmap? = null,
    val buildings: ImageBitmap? = null,

    // ── BANDERA LLEGADA ──
    val flagUS: ImageBitmap? = null,

    // ── RESCATE ──
    val helicopter: ImageBitmap? = null,
    val coastGuard: ImageBitmap? = null,
    val rescueBoat: ImageBitmap? = null,

    // ── BONUS ──
    val seagulls: ImageBitmap? = null,
    val splash: ImageBitmap? = null,
    val sunRays: ImageBitmap? = null,
    val rainbow: ImageBitmap? = null,

    // ── SOMBRAS ──
    val shadow: ImageBitmap? = null
)
