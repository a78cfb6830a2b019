package com.ixtefen.sdk.android.model

/**
 * Where a web view is shown over the game: [x] and [y] from the content's top left, and its size,
 * all in dp.
 */
open class DisplayRect(val x: Int, val y: Int, val width: Int, val height: Int)

/**
 * A [width] by [height] dp web view in the middle of the content.
 */
class CenterDisplayRect(width: Int, height: Int) : DisplayRect(0, 0, width, height)
