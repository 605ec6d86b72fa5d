package com.sylero.elbasero.screens

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Sprites used by level 3. Every sprite is optional and defaults to null.
 */
data class Level3Sprites(
    val oceanBackground: ImageBitmap? = null,    // Ocean environment
    val waveSmall: ImageBitmap? = null,          // small wave
    val waveMedium: ImageBitmap? = null,         // medium wave
    val waveStorm: ImageBitmap? = null,          // storm wave
    val whitefoam: ImageBitmap? = null,          // white foam
    val raftGood: ImageBitmap? = null,           // raft in good condition
    val raftDamaged: ImageBitmap? = null,        // raft damaged
    val raftCritical: ImageBitmap? = null,       // raft critically damaged
    val raftSinking: ImageBitmap? = null,        // raft sinking
    val raftOars: ImageBitmap? = null,           // raft oars
    val chachoRowing: ImageBitmap? = null,       // rowing
    val chachoSailing: ImageBitmap? = null,      // sailing
    val chachoExhausted: ImageBitmap? = null,    // exhausted
    val chachoSick: ImageBitmap? = null,         // sick
    val chachoPraying: ImageBitmap? = null,      // praying
    val sunBright: ImageBitmap? = null,          // bright sun
    val stormClouds: ImageBitmap? = null,        // storm clouds
    val lightning: ImageBitmap? = null,          // lightning bolt
    val rainDrops: ImageBitmap? = null,          // rain drops
    val sharkFin: ImageBitmap? = null,           // shark fin
    val sharkFull: ImageBitmap? = null,          // full shark
    val debris: ImageBitmap? = null,             // debris
    val seaweed: ImageBitmap? = null,            // seaweed
    val waterBottle: ImageBitmap? = null,        // water bottle
    val coastline: ImageBitmap? = null,          // coastline
    val lighthouse: ImageBitmap? = null,         // lighthouse
    val splash: ImageBitmap? = null,             // splash
    val sunReflection: ImageBitmap? = null,      // sun reflection on water
    val seagull: ImageBitmap? = null,            // seagull
    val dolphin: ImageBitmap? = null,            // dolphin
    val shadow: ImageBitmap? = null              // shadow
)
