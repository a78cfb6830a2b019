/*
 * Helpers that turn drawables and image models into bitmaps or drawables, and that reshape a solid
 * ColorDrawable into a filled shape. toBitmap returns null instead of throwing when rendering
 * fails. toDrawable picks between a resource id and raw image data, using MSDK.application for the
 * context and resources. The two shape helpers each build a new GradientDrawable that copies the
 * color and never changes the source drawable.
 */
package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import androidx.core.graphics.drawable.toBitmap as toBitmapCore

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.ImageResource

/**
 * Uses a 16-bit RGB_565 bitmap only for opaque drawables, since there is no alpha to keep, and
 * ARGB_8888 otherwise. A size of zero or less, such as a ColorDrawable's default intrinsic size of
 * -1, makes bitmap creation throw IllegalArgumentException, which becomes null here.
 */
fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight): Bitmap? {
    return try {
        val config = if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        toBitmapCore(
            width,
            height,
            config
        )
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }
}
@JacocoExcludeGenerated
fun ColorDrawable.toCircular(): Drawable {
    val shape = GradientDrawable().apply {
        this.shape = GradientDrawable.OVAL
        setColor(color)
    }
    return shape
}

/**
 * A resource id of 0 means no resource, so imageData is tried next. Returns null when both are
 * absent or the data does not decode.
 */
fun ImageResource?.toDrawable(): Drawable? {
    if (this == null) {
        return null
    }
    return if (imageRes != 0) {
        ContextCompat.getDrawable(MSDK.application, imageRes)
    } else {
        if (imageData != null) {
            val bitmap = imageData.decodeBitmap()
            if (bitmap != null) {
                val resources = MSDK.application.resources
                BitmapDrawable(resources, bitmap)
            } else null
        } else null
    }
}

@JacocoExcludeGenerated
fun ColorDrawable.toRoundedCorner(radius: Float): Drawable {
    val shape = GradientDrawable().apply {
        this.shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius
    }
    return shape
}
