/*
 * Lists six emotional states as plain named constants.
 */
package com.sylero.elbasero.model

enum class ChachoEmotion {
    EXHAUSTED,
    HOPEFUL,
    ECSTATIC,
    OVERWHELMED,
    GRATEFUL,
    REFLECTIVE
}
