/*
 * Provides the SDK's hashing and symmetric encryption helpers: AES string encryption with Base64
 * text, HMAC-SHA256 and MD5 hex digests, and random password generation. Each public method turns
 * failures into a fallback value, either an empty string or Result.Failure, instead of throwing,
 * so callers must check for that value. encryptAES and decryptAES both build their cipher through
 * createAESCipher, so the same secretKey string yields the same key bytes in both directions.
 */
package com.ixtefen.sdk.android.utils

import android.annotation.SuppressLint
import android.util.Base64
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.toSha256
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object SecurityUtils {
    private const val HMAC_SHA256 = "HmacSHA256"

    @SuppressLint("GetInstance")
    @JacocoExcludeGenerated
    private fun createAESCipher(mode: Int, key: String): Cipher {
        // The key bytes are toSha256 of the secret string, not the string's own bytes.
        val aesKeyHash = key.toSha256()
        val secretKey = SecretKeySpec(aesKeyHash, "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, secretKey)
        return cipher
    }

    /**
     * The alphabet has 10 digits, 26 lowercase letters and 10 symbols, 46 characters in all.
     */
    private fun createStringSymbols(): CharArray {
        val symbols = buildString {
            ('0'.code .. '9'.code).forEach {
                append(it.toChar())
            }
            ('a'.code .. 'z'.code).forEach {
                append(it.toChar())
            }
            "!@#\$%^&*()".forEach {
                append(it)
            }
        }.toCharArray()

        return symbols
    }

    @JacocoExcludeGenerated
    private fun generateRandomString(length: Int = 64): String {
        val strBuilder = CharArray(length)
        val random = SecureRandom()
        val max = createStringSymbols()

        val count = strBuilder.size
        for (i in 0 until count) {
            // Each character is drawn independently from the 46-symbol alphabet using
            // SecureRandom.
            strBuilder[i] = max[random.nextInt(max.size)]
        }
        return String(strBuilder)
    }

    @JacocoExcludeGenerated
    fun decryptAES(cipherText: String, secretKey: String): String {
        val result = runCatching {
            val cipher = createAESCipher(Cipher.DECRYPT_MODE, secretKey)
            String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)))
        }
        val success = result.getOrNull()
        // Any failure, such as bad Base64, a wrong key or a padding error, ends up as an empty
        // string.
        return if (success.isNullOrEmpty()) {
            result.getOrDefault("")
        } else {
            success
        }
    }

    @JacocoExcludeGenerated
    fun encryptAES(plainText: String, secretKey: String): String {
        return runCatching {
            val cipher = createAESCipher(Cipher.ENCRYPT_MODE, secretKey)
            Base64.encodeToString(cipher.doFinal(plainText.toByteArray()), Base64.DEFAULT)
        }.getOrDefault("")
    }

    fun generate64charPassword(): String {
        return HexUtils.toHexBinary(generateRandomString().toSha256())
    }

    fun hmacSha256Digest(key: String, message: String): String {
        try {
            val secretKeySpec = SecretKeySpec(key.toByteArray(), HMAC_SHA256)
            val mac = Mac.getInstance(HMAC_SHA256)
            mac.init(secretKeySpec)
            val hmacBytes = mac.doFinal(message.toByteArray())

            val stringBuilder = StringBuilder()
            for (b in hmacBytes) {
                // Masking with 0xff avoids sign extension; byte 0x0A gives "a", which is padded
                // below to "0a" so each byte is two hex digits.
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) {
                    stringBuilder.append('0')
                }
                stringBuilder.append(hex)
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            Logger.w(e, false)
            return ""
        }
    }

    fun md5(content: String): Result<String> {
        val md5 = runCatching {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(content.toByteArray())
            val sb = StringBuilder()
            bytes.forEach {
                // OR-ing with 0x100 forces three hex digits, and substring keeps the low two: byte
                // 0x05 becomes "105", then "05".
                sb.append(Integer.toHexString((it.toInt() and 0xFF) or 0x100).substring(1, 3))
            }
            sb.toString()
        }.getOrNull()
        return if (md5.isNullOrEmpty()) {
            Result.Failure(
                CommonError.MD5_ERROR
            )
        } else {
            Result.Success(md5)
        }
    }
}
