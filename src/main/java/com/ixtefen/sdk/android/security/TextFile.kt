package com.ixtefen.sdk.android.security

/**
 * Text storage. Writes replace the text by default; with overwrite false they append.
 */
interface TextFile {
    fun delete(): Boolean

    fun exists(): Boolean

    @Throws(OutOfMemoryError::class)
    suspend fun readTextAsync(): String?

    suspend fun writeTextAsync(
        text: String,
        overwrite: Boolean = true,
    ): Boolean?
}
