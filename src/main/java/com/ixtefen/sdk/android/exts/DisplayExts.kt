/*
 * Display and unit helpers: find the default display in a way that depends on the API level, and
 * convert dp and sp values to pixels using the MSDK application display metrics.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK

import kotlin.math.roundToInt

val Context.defaultDisplay: Display?
    @Suppress("DEPRECATION")
    get() = if (BuildEnv.Version.isAndroid11orAbove()) {
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val baseDisplay = displayManager?.getDisplay(Display.DEFAULT_DISPLAY)
        baseDisplay?.let { createDisplayContext(it).display }
    } else {
        val windowManager = if (this is Activity) {
            windowManager
        } else {
            getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        }
        windowManager?.defaultDisplay
    }

val Number.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        MSDK.application.resources.displayMetrics
    ).roundToInt()

val Number.dpF: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        MSDK.application.resources.displayMetrics
    )

val Context.screenDensity: Float
    get() = resources.displayMetrics.density

val Number.sp: Float
    get() {
        val scaledPixels = toFloat()
        val displayMetrics = MSDK.application.resources.displayMetrics
        // From Android 14 applyDimension handles font scaling. Older versions use scaledDensity,
        // so 10.sp at scaledDensity 3 gives 30.5f.
        return if (BuildEnv.Version.sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, scaledPixels, displayMetrics)
        } else {
            scaledPixels * displayMetrics.scaledDensity + 0.5f
        }
    }
