/*
 * Resolves a shareable Uri for image content. File content supplies its own Uri or path. Resource
 * and byte-array content is decoded to a Bitmap and saved to a file, and that path is cached on
 * the content so later calls reuse it.
 */
package com.ixtefen.sdk.android.share.exts

import android.graphics.Bitmap
import android.net.Uri
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.decodeBitmap
import com.ixtefen.sdk.android.exts.fallbackFileExtension
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.share.model.CacheableShareContent
import com.ixtefen.sdk.android.share.model.ShareImageBytesContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareImageFileContent
import com.ixtefen.sdk.android.share.model.ShareImageResourceContent
import com.ixtefen.sdk.android.utils.FileUtils
import kotlinx.coroutines.withContext

/**
 * Only resource and byte-array content can be decoded; any other cacheable type yields null, which
 * makes the path lookup return null.
 */
private suspend fun CacheableShareContent.decodeBitmap(): Bitmap? {
    return when (this) {
        is ShareImageResourceContent -> decodeBitmapFromResource()
        is ShareImageBytesContent -> imageData.toBimap()
        else -> null
    }
}

private suspend fun ShareImageResourceContent.decodeBitmapFromResource(): Bitmap? =
    withContext(MSDKDispatchers.IO) {
        MSDK.application.resources.decodeBitmap(imageRes)
    }

private suspend fun ShareImageContent.getImageFilePath(componentPackage: String): String? {
    // Invalid content or an empty package name means no path, and so no Uri unless a file Uri
    // exists.
    if (isInvalid() || componentPackage.isEmpty()) {
        return null
    }
    if (this is ShareImageFileContent) {
        return filePath
    }
    if (this !is CacheableShareContent) {
        return null
    }

    // A path saved by an earlier call is reused, so decoding and saving happen once per content
    // object.
    cachedFilePath?.let { return it }

    val bitmap = decodeBitmap() ?: return null
    return try {
        // The extension is derived from componentPackage with png as the fallback. The finally
        // block recycles the bitmap whether saving succeeds or throws.
        componentPackage.fallbackFileExtension { "png" }
            .let { FileUtils.saveBitmapToFileAsync(bitmap, it) }
            .also { cachedFilePath = it }
    } finally {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}

internal suspend fun ShareImageContent.getImageUri(componentPackage: String): Uri? {
    // A file content's own Uri wins; otherwise the resolved path, possibly null, is handed to
    // getSharedFileUri.
    val uri = if (this is ShareImageFileContent) fileUri else null
    return uri ?: FileUtils.getSharedFileUri(this.getImageFilePath(componentPackage))
}
