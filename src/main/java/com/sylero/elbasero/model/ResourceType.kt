/*
 * Four resource kinds, matching the four counters kept in Resources.
 */
package com.sylero.elbasero.model

enum class ResourceType {MADERA, CUERDA, COMIDA, AGUA}
