package com.ixtefen.sdk.android.security

import com.ixtefen.sdk.android.BuildEnv
import java.io.File

object TextFileFactory {
    /**
     * Encrypted files need API 23; below it, or when no encryption is asked for, the text is
     * kept plain.
     */
    fun createTextFile(file: File, requiresEncryption: Boolean): TextFile =
        if (requiresEncryption && BuildEnv.Version.isAndroid6orAbove()) {
            CryptoTextFile(file)
        } else {
            NormalTextFile(file)
        }
}
