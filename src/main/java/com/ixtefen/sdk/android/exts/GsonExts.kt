/*
 * Gson wrappers that return a fallback instead of throwing. Null or empty input skips parsing, and
 * any Exception from Gson is caught. The reified type is turned into a plain class, so only its
 * outer class is used to build the result.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.Gson

@JacocoExcludeGenerated
inline fun <reified T> Gson.fromJsonOrElse(jsonString: String?, default: T): T {
    if (jsonString.isNullOrEmpty()) {
        return default
    }
    return try {
        fromJson<T>(jsonString, T::class.java)
    } catch (exception: Exception) {
        default
    }
}

@JacocoExcludeGenerated
inline fun <reified T> Gson.fromJsonOrNull(jsonString: String?): T? {
    return try {
        return jsonString?.takeIf { it.isNotEmpty() }?.run {
            fromJson<T>(this, T::class.java)
        }
    } catch (exception: Exception) {
        null
    }
}

@JacocoExcludeGenerated
fun Gson.toJsonOrElse(source: Any?, default: String): String {
    if (source == null) {
        return default
    }
    return try {
        toJson(source)
    } catch (exception: Exception) {
        default
    }
}

/**
 * Gives "" both for a null source and when serialization throws.
 */
@JacocoExcludeGenerated
fun Gson.toJsonOrEmpty(source: Any?): String {
    return toJsonOrElse(source, "")
}
