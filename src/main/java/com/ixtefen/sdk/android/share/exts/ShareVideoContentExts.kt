/*
 * Resolves a shareable Uri for video content. File content supplies its own Uri or path, and
 * raw-resource content is copied to a file once, with the path cached on the content.
 */
package com.ixtefen.sdk.android.share.exts

import android.net.Uri
import com.ixtefen.sdk.android.exts.fallbackFileExtension
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.ShareVideoFileContent
import com.ixtefen.sdk.android.share.model.ShareVideoResourceContent
import com.ixtefen.sdk.android.utils.FileUtils

private suspend fun ShareVideoContent.getVideoFilePath(componentPackage: String): String? {
    if (isInvalid() || componentPackage.isEmpty()) {
        return null
    }
    if (this is ShareVideoFileContent) {
        return filePath
    }
    if (this !is ShareVideoResourceContent) {
        return null
    }
    // The extension, with mp4 as the fallback, is computed before the cache check, but only a
    // fresh copy uses it.
    val fileExtension = componentPackage.fallbackFileExtension { "mp4" }
    cachedFilePath?.let { return it }
    val tmp = FileUtils.saveRawToFileAsync(videoRes, fileExtension)
    cachedFilePath = tmp
    return tmp
}

internal suspend fun ShareVideoContent.getVideoUri(componentPackage: String): Uri? {
    val uri = if (this is ShareVideoFileContent) fileUri else null
    return uri ?: FileUtils.getSharedFileUri(this.getVideoFilePath(componentPackage))
}
