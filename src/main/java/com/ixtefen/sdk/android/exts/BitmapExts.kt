/*
 * Extension helpers that decode bitmaps from byte arrays or resources, encode them to PNG bytes,
 * and wrap them as plain, circular or rounded-corner drawables using the MSDK application
 * resources. The suspend conversions run their work on MSDKDispatchers.IO. The blocking decoders
 * turn an OutOfMemoryError into null, and use recycles a bitmap once a block finishes.
 */
package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.Resources

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.withContext

@JacocoExcludeGenerated
fun ByteArray.decodeBitmap(): Bitmap? {
    return try {
        // Decodes the whole array from offset 0; an OutOfMemoryError returns null rather than
        // propagating.
        BitmapFactory.decodeByteArray(this, 0, size)
    } catch (ignored: OutOfMemoryError) {
        null
    }
}

@JacocoExcludeGenerated
fun Resources.decodeBitmap(id: Int): Bitmap? {
    return try {
        BitmapFactory.decodeResource(this, id)
    } catch (ignored: OutOfMemoryError) {
        null
    }
}

suspend fun ByteArray.toBimap(): Bitmap? {
    // An empty array returns null at once, without switching dispatchers.
    if (size == 0) return null
    return withContext(MSDKDispatchers.IO) { decodeBitmap() }
}

suspend fun Bitmap?.toBytes(): ByteArray? {
    this ?: return null
    return withContext(MSDKDispatchers.IO) {
        ByteArrayOutputStream().use {
            // PNG is lossless, so the quality value of 100 does not change the output.
            compress(Bitmap.CompressFormat.PNG, 100, it)
            it.toByteArray()
        }
    }
}

@JacocoExcludeGenerated
fun Bitmap.toCircular(): Drawable {
    val application = MSDK.application
    val drawable = RoundedBitmapDrawableFactory.create(application.resources, this)
    drawable.isCircular = true
    return drawable
}

fun Bitmap?.toDrawable(): Drawable? {
    return this?.let {
        val rs: Resources = MSDK.application.resources
        BitmapDrawable(rs, this)
    }
}

@JacocoExcludeGenerated
fun Bitmap.toRoundedCorner(radius: Float): Drawable {
    val application = MSDK.application
    val drawable = RoundedBitmapDrawableFactory.create(application.resources, this)
    drawable.cornerRadius = radius
    return drawable
}

inline fun <R> Bitmap.use(block: (Bitmap) -> R): R {
    try {
        return block(this)
    } finally {
        // Recycles even when block throws; the isRecycled check skips a second recycle if block
        // already recycled the bitmap.
        if (!isRecycled) {
            recycle()
        }
    }
}
