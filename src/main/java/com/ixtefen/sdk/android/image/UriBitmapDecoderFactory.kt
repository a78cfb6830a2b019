/*
 * Chooses a decoder by file type: images and videos get their own decoders, and every other type
 * returns null.
 */
package com.ixtefen.sdk.android.image

import com.ixtefen.sdk.android.model.FileType

internal object UriBitmapDecoderFactory {

    fun create(type: FileType): UriBitmapDecoder? {
        return when (type) {
            FileType.IMAGE -> ImageUriBitmapDecoder()
            FileType.VIDEO -> VideoUriBitmapDecoder()
            else -> null
        }
    }
}
