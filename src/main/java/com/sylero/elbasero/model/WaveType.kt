/*
 * Lists the three kinds of wave a Wave can be, with NORMAL as its default.
 */
package com.sylero.elbasero.model

enum class WaveType {
    NORMAL, BIG, TSUNAMI
}
