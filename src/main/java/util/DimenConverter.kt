package util

import kotlin.math.roundToInt

/**
 * Turns a size already scaled to pixels into whole pixels.
 */
object DimenConverter {
    fun toPx(value: Float): Int = value.roundToInt()
}
