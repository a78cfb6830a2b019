/*
 * Small String and CharSequence helpers for null-tolerant conversion, validation, file extensions,
 * hashing, URL schemes and casing. Each is a standalone function with no shared state.
 */
package com.ixtefen.sdk.android.exts

import android.webkit.URLUtil
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.security.MessageDigest
import java.util.regex.Pattern

fun String?.emptyIfLiteralNull(): String {
    // The match ignores case, so "NULL" and "Null" also become "".
    return if (this == null || this.equals("null", true)) {
        ""
    } else {
        this
    }
}


fun String.escapeSingleQuotes(): String {
    return this.replace("'", "\\'")
}


inline fun CharSequence.fallbackFileExtension(extension: () -> String): String {
    return if (getFileNameExtension().isEmpty()) {
        "${this as? String ?: toString()}.${extension().removePrefix(".")}"
    } else {
        this as? String ?: toString()
    }
}

fun CharSequence.getFileNameExtension(): String {
    return this.toString().substringAfterLast(".", "")
}

fun String?.isHexColor(): Boolean {
    return if (this == null) {
        false
    } else {
        // Only "#" plus exactly 3 or 6 hex digits match: "#fFf" passes, while "#ffff" and "fff"
        // fail.
        Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})\$").matcher(this).matches()
    }
}

inline fun String?.requireNotEmpty(errorMessage: String = ""): Result<String> {
    return if (this.isNullOrEmpty()) {
        // Null and "" both fail with INVALID_PARAMETERS, but a blank string such as " " succeeds.
        Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(errorMessage))
    } else {
        Result.Success(this)
    }
}

fun String?.takeIfNotEmpty(): String? {
    return if (isNullOrEmpty()) {
        null
    } else {
        this
    }
}


fun String?.toIntOrElse(default: Int): Int {
    return this?.toIntOrNull() ?: default
}

fun String?.toLongOrElse(default: Long): Long {
    return this?.toLongOrNull() ?: default
}

@JacocoExcludeGenerated
fun String.toSha256(): ByteArray {
    return try {
        // toByteArray encodes as UTF-8. If the digest cannot be created, the warning is logged and
        // an empty array is returned.
        MessageDigest.getInstance("SHA-256")
            .digest(this.toByteArray())
    } catch (e: Exception) {
        Logger.w(e, false)
        ByteArray(0)
    }
}

fun String.withUrlScheme(ssl: Boolean = false): String {
    return if (URLUtil.isNetworkUrl(this)) {
        this
    } else {
        "${if (ssl) "https://" else "http://"}$this"
    }
}


fun String?.wordCase(): String {
    return if (this == null) {
        ""
    } else {
        // The whole string is lowercased first, so "hELLO wORLD" becomes "Hello world".
        lowercase().replaceFirstChar {
            it.titlecase(LocaleUtils.getLocale())
        }
    }
}
