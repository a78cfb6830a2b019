/*
 * Writes bitmaps, raw resources and text into files, reads text back, and turns files or paths
 * into URIs or MIME types. Each save method passes a writer lambda to saveToFileAsync. That method
 * creates the directory, deletes an existing file when asked, runs the writer on
 * MSDKDispatchers.IO and turns any exception into false. Failures come back as an empty string,
 * false or null instead of being thrown. The shared-URI methods resolve files through a
 * FileProvider whose authority is built from the application's package name.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import android.webkit.MimeTypeMap
import androidx.annotation.RawRes
import androidx.core.content.FileProvider
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import java.io.File
import java.io.IOException
import kotlinx.coroutines.withContext

object FileUtils {

    @JacocoExcludeGenerated
    suspend fun saveBitmapToFileAsync(
        bitmap: Bitmap?,
        fileName: String,
        dir: String = MSDK.application.getMSDKCacheDir().absolutePath,
    ): String? {
        // A null bitmap gives an empty path, the same value returned when the write fails.
        bitmap ?: return ""
        val isSaved = saveToFileAsync(
            dir = dir,
            fileName = fileName,
            block = {
                it.outputStream().use { stream ->
                    val isCompressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.flush()
                    // The result of compress decides success, since it becomes the writer's return
                    // value.
                    isCompressed
                }
            },
        )
        // On success returns the joined path, e.g. dir "/cache" and fileName "a.png" give
        // "/cache/a.png".
        return if (isSaved) dir + File.separator + fileName else ""
    }

    @JacocoExcludeGenerated
    suspend fun saveRawToFileAsync(
        @RawRes id: Int,
        fileName: String,
        dir: String = MSDK.application.getMSDKCacheDir().absolutePath,
    ): String? {
        // Resource id 0 is never a valid Android resource, so it is rejected before any file is
        // touched.
        if (id == 0) return ""
        val isSaved = saveToFileAsync(
            dir = dir,
            fileName = fileName,
            block = {
                it.outputStream().use { outputStream ->
                    MSDK.application.resources.openRawResource(id).use { inputStream ->
                        val buffer = ByteArray(1024)
                        var bytesRead: Int
                        // read returns -1 at end of stream, which ends the loop; each pass copies
                        // at most 1024 bytes.
                        while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                        outputStream.flush()
                    }
                    true
                }
            },
        )
        return if (isSaved) dir + File.separator + fileName else ""
    }

    suspend fun saveTextToFileAsync(
        text: String,
        dir: String,
        fileName: String,
        overwrite: Boolean = true
    ): Boolean {
        // With overwrite false the existing file is kept and the text is appended to it; with true
        // the file was already deleted and writeText creates it fresh.
        return saveToFileAsync(
            dir = dir,
            fileName = fileName,
            overwrite = overwrite,
            block = {
                if (overwrite) {
                    it.writeText(text)
                } else {
                    it.appendText(text)
                }
                true
            },
        )
    }

    @JacocoExcludeGenerated
    private suspend fun saveToFileAsync(
        dir: String,
        fileName: String,
        overwrite: Boolean = true,
        block: (File) -> Boolean,
    ): Boolean {
        val file = File(dir)
        // mkdir creates only the last path element, so a directory whose parent is missing makes
        // the save return false; this check runs before the switch to the IO dispatcher.
        if (!file.exists() && !file.mkdir()) return false
        return withContext(MSDKDispatchers.IO) {
            val outFile = File(file, fileName)
            // Deleting first makes the writer start from an empty file.
            if (overwrite && outFile.exists()) {
                outFile.delete()
            }
            try {
                block(outFile)
            } catch (_: Exception) {
                false
            }
        }
    }

    suspend fun createVideoThumbnail(path: String, size: Int): Bitmap? {
        val uri = Uri.parse(path)
        // The thumbnail is requested as a square of size by size pixels.
        return UriUtils.videoUriToBitmap(uri, Size(size, size))
    }

    fun getMimeType(fileExtension: String?): String? {
        // Takes the text after the last dot, so "a.tar.gz" gives "gz"; input without a dot gives
        // an empty string, and null is returned.
        val ext = fileExtension?.substringAfterLast(".", "")
        return if (ext.isNullOrEmpty()) {
            null
        } else {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
    }

    fun getSharedFileUri(filePath: String?): Uri? {
        return if (filePath.isNullOrEmpty()) {
            null
        } else {
            getSharedFileUri(File(filePath))
        }
    }

    suspend fun loadTextFromFileAsync(file: File): String? {
        // A missing file and a read error both give an empty string, so callers cannot tell them
        // from an empty file.
        if (!file.exists()) return ""
        return withContext(MSDKDispatchers.IO) {
            try {
                file.readText()
            } catch (_: IOException) {
                ""
            }
        }
    }

    fun toUri(file: File): Uri? {
        if (!file.exists()) return null
        return try {
            // Produces a file-scheme URI, or null if the file is missing or the call throws.
            Uri.fromFile(file)
        } catch (e: Exception) {
            null
        }
    }

    fun getSharedFileUri(file: File): Uri? {
        if (!file.exists()) return null
        val context = MSDK.application
        // This authority must match a FileProvider declared by the app; getUriForFile throws for
        // files outside its configured paths, and that is caught below as null.
        val authority = "${context.packageName}.msdk.fileprovider"
        return try {
            FileProvider.getUriForFile(context, authority, file)
        } catch (e: Exception) {
            null
        }
    }
}
