/*
 * Implements TextFile over a plain java.io.File. delete and exists go straight to the file, while
 * reads and writes go through FileUtils suspend helpers.
 */
package com.ixtefen.sdk.android.security

import com.ixtefen.sdk.android.utils.FileUtils
import java.io.File

class NormalTextFile(private val file: File) : TextFile {
    override fun delete(): Boolean {
        return file.delete()
    }

    override fun exists(): Boolean {
        return file.exists()
    }

    @Throws(OutOfMemoryError::class)
    override suspend fun readTextAsync(): String? {
        return FileUtils.loadTextFromFileAsync(file)
    }

    override suspend fun writeTextAsync(text: String, overwrite: Boolean): Boolean {
        // FileUtils takes the directory and the name separately; orEmpty covers a File created
        // without a parent path.
        return FileUtils.saveTextToFileAsync(
            text,
            file.parent.orEmpty(),
            file.name,
            overwrite,
        )
    }
}
