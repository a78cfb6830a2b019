/*
 * Finds a file's display name, path or size from a Uri, doing the work on MSDKDispatchers.IO.
 * Content Uris are answered by a one-column ContentResolver query, and other schemes use the Uri's
 * path on the file system.
 */
package com.ixtefen.sdk.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.model.FileType
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Reads a file's name, path and size from a file or content Uri; every [FileType] has the same
 * columns.
 */
class FileUriParser(private val context: Context) {

    suspend fun getFileName(uri: Uri?, type: FileType): String? = withContext(MSDKDispatchers.IO) {
        when (uri?.scheme) {
            // A null Uri and a Uri without a scheme both give null.
            null -> null
            // Without a display name the last path segment is used, so a Uri ending in /files/42
            // gives "42".
            ContentResolver.SCHEME_CONTENT -> query(uri, OpenableColumns.DISPLAY_NAME)
                ?: uri.lastPathSegment
            else -> uri.path?.let { File(it).name }
        }
    }

    suspend fun getFilePath(uri: Uri?, type: FileType): String? = withContext(MSDKDispatchers.IO) {
        when (uri?.scheme) {
            null -> null
            ContentResolver.SCHEME_CONTENT -> query(uri, MediaStore.MediaColumns.DATA)
            else -> uri.path
        }
    }

    suspend fun getFileSize(uri: Uri, type: FileType): Long? = withContext(MSDKDispatchers.IO) {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // A size that is missing or is not a number gives null.
            query(uri, OpenableColumns.SIZE)?.toLongOrNull()
        } else {
            // A file that does not exist gives null rather than 0.
            uri.path?.let { File(it) }?.takeIf { it.exists() }?.length()
        }
    }

    /**
     * The column's value in the first row, or null when the provider has none.
     */
    private fun query(uri: Uri, column: String): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(column)
            // A missing column (index -1) or an empty cursor gives null, and runCatching turns a
            // provider's exception into null as well.
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }
    }.getOrNull()
}
