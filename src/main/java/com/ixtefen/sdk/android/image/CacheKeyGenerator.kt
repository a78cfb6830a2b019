/*
 * Builds file-name-safe cache keys for an image URI plus a requested size. buildKey joins the URI
 * text, byte size and last-modified time from up to three content-resolver lookups, each tried
 * only while both values are still zero. normalizeKey then hashes the joined string into a short
 * lowercase token, so the key changes whenever the content's size or modification time changes.
 */
package com.ixtefen.sdk.android.image

import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Size
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.toSha256

@JacocoExcludeGenerated
internal object CacheKeyGenerator {

    private fun buildKey(uri: Uri): String {
        val context = MSDK.application
        val base = uri.toString()
        var size = 0L
        var lastModifiedMillis = 0L

        val projection = arrayOf(OpenableColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED)

        // Failures such as a missing column in getColumnIndexOrThrow are swallowed, leaving the
        // values at zero so that the next fallback runs.
        runCatching {
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
                    // date_modified is stored in seconds
                    lastModifiedMillis =
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000
                }
            }
        }

        if (size == 0L && lastModifiedMillis == 0L) {
            val fallbackProjection = arrayOf(OpenableColumns.SIZE, "last_modified")

            runCatching {
                context.contentResolver.query(uri, fallbackProjection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
                        // The value from this fallback column is used as is, with no
                        // seconds-to-milliseconds scaling.
                        lastModifiedMillis =
                            cursor.getLong(cursor.getColumnIndexOrThrow("last_modified"))
                    }
                }
            }
        }

        if (size == 0L && lastModifiedMillis == 0L) {
            runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
                    size = descriptor.length
                }
            }
        }

        // Example: size 2048 and date_modified 5 give "<uri>#2048#5000"; if every lookup fails,
        // the key ends in "#0#0".
        return "$base#$size#$lastModifiedMillis"
    }

    private fun normalizeKey(string: String): String {
        var fileName = android.util.Base64.encodeToString(
            string.toSha256(), android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
        )
        // Filtering runs before lowercase, so uppercase Base64 letters and '=' padding are dropped
        // rather than lowered.
        fileName = fileName
            .replace(regex = "[^a-z0-9_-]".toRegex(), replacement = "")

        if (fileName.length > 120) {
            fileName = fileName
                .substring(0, 120)
        }

        return fileName.lowercase()
    }

    fun generateKey(uri: Uri, size: Size?): String {
        val base = buildKey(uri)
        // A null size yields the suffix "#nullxnull", which is a key distinct from any real
        // dimensions.
        return normalizeKey("$base#${size?.width}x${size?.height}")
    }
}
