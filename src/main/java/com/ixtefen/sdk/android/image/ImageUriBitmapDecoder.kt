/*
 * Decodes an image URI into a Bitmap, optionally shrunk toward a maximum size. toBitmap sends http
 * and https URLs to a URL stream and every other URI to the application's content resolver. Both
 * paths run on the IO dispatcher and turn any Throwable into a logged null. On Android 9 and
 * above, local URIs use ImageDecoder with a size from computeTargetSize. Otherwise
 * inputStreamToBitmap reads the bounds, then opens the stream again to decode with a power-of-two
 * sample size.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Size
import android.webkit.URLUtil
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.Logger
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.withContext

internal class ImageUriBitmapDecoder : UriBitmapDecoder {

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still reach the target,
     * so the result is always a power of two. Example: 4000x3000 toward 1000x1000 gives halves
     * 2000x1500; at 1 both pass, so it becomes 2; at 2, 750 is below 1000, so 2 is returned. It
     * stays 1 when either target side is zero or less, or when the image already fits.
     */
    private fun computeInSampleSize(original: Size, target: Size): Int {
        var sampleSize = 1
        if (target.width > 0 && target.height > 0) {
            if (original.height > target.height || original.width > target.width) {
                val halfHeight: Int = original.height / 2
                val halfWidth: Int = original.width / 2
                while (halfHeight / sampleSize >= target.height && halfWidth / sampleSize >= target.width) {
                    sampleSize *= 2
                }
            }
        }
        return sampleSize
    }

    /** @return scaled size for [original] to fit inside [maxInput], or null if it should keep the [original] size. */
    internal fun computeTargetSize(original: Size, maxInput: Size?): Size? {
        return if (
            original.width > 0 &&
            original.height > 0 &&
            maxInput != null &&
            (maxInput.width > 0 || maxInput.height > 0)
        ) {
            // The longer side of maxInput sets the scale; a square bound takes the smaller of the
            // two ratios. Capping at 1 means the image is never enlarged. Example: 2000x1000 with
            // max 500x300 gives 500/2000 = 0.25, so the size becomes 500x250.
            val scale: Float = with(maxInput) {
                when {
                    width > height -> (width / original.width.toFloat())
                    height > width -> (height / original.height.toFloat())
                    else -> {
                        val scaleByWidth: Float = width / original.width.toFloat()
                        val scaleByHeight: Float = height / original.height.toFloat()
                        minOf(scaleByWidth, scaleByHeight)
                    }
                }
            }.coerceAtMost(1.0f)
            // Truncation could yield zero for extreme aspect ratios, so each side is held to at
            // least one pixel.
            Size(
                (original.width * scale).toInt().coerceAtLeast(1),
                (original.height * scale).toInt().coerceAtLeast(1),
            )
        } else null
    }

    @JacocoExcludeGenerated
    private suspend fun fileUriToBitmap(
        uri: Uri,
        maxInput: Size? = null,
    ): Bitmap? {
        val contentResolver = MSDK.application.contentResolver
        return withContext(MSDKDispatchers.IO) {
            try {
                if (BuildEnv.Version.isAndroid9orAbove()) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri)) { decoder, info, _ ->
                        // downscale the decoding to required resolution if applicable.
                        computeTargetSize(info.size, maxInput)?.let { targetSize ->
                            decoder.setTargetSize(targetSize.width, targetSize.height)
                        }
                        decoder.memorySizePolicy = ImageDecoder.MEMORY_POLICY_LOW_RAM // to avoid OOM
                    }
                } else {
                    inputStreamToBitmap(uri, maxInput) { requestUri ->
                        contentResolver.openInputStream(requestUri)
                    }
                }
            } catch (t: Throwable) {
                // Catching Throwable means decoder errors and errors from the content resolver
                // both come back as null.
                Logger.i("decode uri to bitmap failed, $uri")
                null
            }
        }
    }

    internal fun inputStreamToBitmap(
        uri: Uri,
        maxInput: Size?,
        streamProvider: (uri: Uri) -> InputStream?,
    ): Bitmap? {
        return if (maxInput != null) {
            // The first pass only fills outWidth and outHeight without allocating pixels. Because
            // it uses up the stream, the provider is called again for the real decode.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            streamProvider(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            // When the bounds could not be read, the image is decoded at full size without
            // sampling.
            if (options.outWidth > 0 && options.outHeight > 0) {
                streamProvider(uri)?.use { stream ->
                    BitmapFactory.decodeStream(
                        stream,
                        null,
                        BitmapFactory.Options().apply {
                            inJustDecodeBounds = false
                            inSampleSize = computeInSampleSize(
                                original = Size(
                                    options.outWidth,
                                    options.outHeight,
                                ),
                                target = maxInput,
                            )
                        },
                    )
                }
            } else {
                streamProvider(uri)?.use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            }
        } else {
            // With no maximum size, a single full-size decode is done.
            streamProvider(uri)?.use { BitmapFactory.decodeStream(it) }
        }
    }

    @JacocoExcludeGenerated
    private suspend fun networkUriToBitmap(uri: Uri, maxInput: Size?): Bitmap? {
        return withContext(MSDKDispatchers.IO) {
            try {
                inputStreamToBitmap(uri, maxInput) { requestUri ->
                    URL(requestUri.toString()).openStream()
                }
            } catch (t: Throwable) {
                Logger.i("failed to load $uri")
                null
            }
        }
    }

    override suspend fun toBitmap(uri: Uri, maxInput: Size?): Bitmap? {
        // Only http and https strings count as network URLs; content, file and other schemes go to
        // the content resolver.
        return if (URLUtil.isNetworkUrl(uri.toString())) {
            networkUriToBitmap(uri, maxInput)
        } else {
            fileUriToBitmap(uri, maxInput)
        }
    }
}
