package com.ixtefen.sdk.android.utils

object HexUtils {
    /**
     * Two upper-case hex digits per byte.
     */
    fun toHexBinary(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}
