/*
 * Public helpers for content and file URIs. Name, path and size lookups each build a new
 * FileUriParser over MSDK.application. Bitmap previews come from the decoder that
 * UriBitmapDecoderFactory returns for the image or video file type, and are null when it returns
 * none.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.image.UriBitmapDecoderFactory
import com.ixtefen.sdk.android.model.FileType
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.withContext

object UriUtils {
    suspend fun getFileName(
        uri: Uri?,
        type: FileType = FileType.DEFAULT,
    ): String? {
        return FileUriParser(MSDK.application).getFileName(uri, type)
    }

    suspend fun getFilePath(uri: Uri?, type: FileType = FileType.DEFAULT): String? {
        return FileUriParser(MSDK.application).getFilePath(uri, type)
    }

    suspend fun getFileSize(uri: Uri, type: FileType = FileType.DEFAULT): Long? {
        return FileUriParser(MSDK.application).getFileSize(uri, type)
    }

    @JacocoExcludeGenerated
    suspend fun getMimeType(uri: Uri?, type: FileType = FileType.DEFAULT): String? = withContext(MSDKDispatchers.IO) {
        uri ?: return@withContext null
        // The name-based lookup runs first; ContentResolver.getType is asked only when it gives
        // null.
        val mimeType = FileUtils.getMimeType(getFileName(uri, type))
            ?: MSDK.application.contentResolver.getType(uri)

        // As a last resort on Android 8 and above, where java.nio.file exists, the URI path is
        // probed; a null path or probe error yields null. Below that version an empty result is
        // returned unchanged.
        return@withContext if (mimeType.isNullOrEmpty() && BuildEnv.Version.isAndroid8orAbove()) {
            runCatching {
                Files.probeContentType(Paths.get(uri.path))
            }.getOrNull()
        } else {
            mimeType
        }
    }

    suspend fun imageUriToBitmap(
        uri: Uri,
        size: Size? = null,
    ): Bitmap? = UriBitmapDecoderFactory.create(FileType.IMAGE)?.toBitmap(uri, size)

    suspend fun videoUriToBitmap(
        uri: Uri,
        size: Size? = null,
    ): Bitmap? = UriBitmapDecoderFactory.create(FileType.VIDEO)?.toBitmap(uri, size)
}
