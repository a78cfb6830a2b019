/*
 * Decodes a Uri into a Bitmap, optionally sized, returning null when no bitmap results.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size

interface UriBitmapDecoder {

    suspend fun toBitmap(
        uri: Uri,
        size: Size? = null,
    ): Bitmap?
}
