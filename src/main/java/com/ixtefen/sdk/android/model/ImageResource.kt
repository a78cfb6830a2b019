/*
 * Holds an image as a resource id or bytes, where id 0 means none.
 */
package com.ixtefen.sdk.android.model

public class ImageResource @JvmOverloads constructor(
    public val imageRes: Int = 0,
    public val imageData: ByteArray? = null,
) {
    public fun isValid(): Boolean = imageRes != 0 || imageData != null
}
