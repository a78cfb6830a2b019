/*
 * Maps each file category to a MIME type, with DEFAULT yielding text/plain.
 */
package com.ixtefen.sdk.android.model

public enum class FileType {
    DEFAULT,
    IMAGE,
    VIDEO;

    public fun toMimeType() = when (this) {
        IMAGE -> "image/*"
        VIDEO -> "video/*"
        else -> "text/plain"
    }
}
