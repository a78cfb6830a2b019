package com.ixtefen.sdk.android.utils

object HexUtils {
    private val DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Two upper-case hex digits per byte.
     */
    fun toHexBinary(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            chars[i * 2] = DIGITS[(b.toInt() shr 4) and 0xF]
            chars[i * 2 + 1] = DIGITS[b.toInt() and 0xF]
        }
        return String(chars)
    }
}
