package com.ixtefen.sdk.android.security

/**
 * Text storage. Writes append by default unless told otherwise.
 */
interface TextFile {
    fun delete(): Boolean

    fun exists(): Boolean

    @Throws(OutOfMemoryError::class)
    suspend fun readTextAsync(): String?

    suspend fun writeTextAsync(
        text: String,
        append: Boolean = true,
    ): Boolean?
}
