/*
 * Holds a beach figure's position, its type and two activity flags; as a plain class, its
 * instances compare by identity.
 */
package com.sylero.elbasero.model

class BeachPerson(
    val x: Float,
    val y: Float,
    val personType: BeachPersonType,
    val isWaving: Boolean = false,
    val isRunningToHelp: Boolean = false
)
