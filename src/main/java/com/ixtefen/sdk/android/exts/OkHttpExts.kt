/*
 * Helpers for OkHttp and Retrofit traffic: they read request and response bodies as text, work out
 * request parameters, build header values and request bodies, and turn Retrofit responses into
 * values or SDK errors. Request bodies are copied into an in-memory buffer, and response bodies
 * are read through a peek, so the real stream can still be read. The parameter helpers build on
 * bodyToString. The unwrap overloads all route through the three-argument form.
 */
package com.ixtefen.sdk.android.exts

import android.net.Uri
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okio.Buffer
import java.io.InputStreamReader
import retrofit2.Response as RetrofitResponse

@JacocoExcludeGenerated
fun Response?.bodyToReader(): InputStreamReader? {
    // peek() leaves the response body unconsumed
    return this?.body?.source()?.run {
        // The charset comes from the body's content type and falls back to UTF-8 when none is
        // declared.
        InputStreamReader(
            peek().inputStream(),
            this@bodyToReader?.body?.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        )
    }
}

fun Request?.bodyToString(): String {
    if (this == null) return ""

    // Methods such as GET cannot carry a body, so they give an empty string without touching the
    // body.
    if (!HttpMethod.permitsRequestBody(this.method)) {
        return ""
    }
    val requestBody = this.body
    if (requestBody == null) return ""

    // A failure while writing the body into the buffer yields an empty string rather than an
    // exception.
    return runCatching {
        Buffer().use {
            requestBody.writeTo(it)
            it.readUtf8()
        }
    }.getOrDefault("")
}

/**
 * The response body as text, read from a peek so the body stays unconsumed.
 */
fun Response?.bodyToString(): String = bodyToReader()?.use { it.readText() }.orEmpty()

fun MediaType?.isJson(): Boolean {
    if (this == null) {
        return false
    }
    return runCatching {
        "application/json".toMediaType().run {
            // Only the type and subtype are compared, ignoring case and parameters, so
            // "Application/JSON; charset=utf-8" counts as JSON.
            type.lowercase() == this@isJson.type.lowercase() && subtype.lowercase() == this@isJson.subtype.lowercase()
        }
    }.getOrDefault(false)
}

fun RetrofitResponse<*>.isRateLimiting(): Boolean {
    return code() == 503 || code() == 429
}

fun Request?.parameters(decodeValue: Boolean = true): Map<String, String> {
    if (this == null) {
        return mapOf()
    }
    // For body methods the body is parsed as form text: "b=2&a=x%20y&flag" gives b to "2" and a to
    // "x y". The "flag" pair has no "=" and is dropped, and a later duplicate key replaces an
    // earlier one.
    if (HttpMethod.permitsRequestBody(this.method)) {
        val content = this.bodyToString()
        if (content.isEmpty()) {
            return mapOf()
        }
        return content.split("&")
            .mapNotNull {
                val value = it.split("=", limit = 2)
                if (value.size > 1) {
                    value[0] to if (decodeValue) Uri.decode(value[1]) else value[1]
                } else {
                    null
                }
            }
            .toMap()
    }

    // Other methods read the URL query instead, and decodeValue has no effect on this path; a name
    // with no value maps to "".
    return this.url.queryParameterNames.associate { name -> name to (this.url.queryParameter(name) ?: "") }
}

fun Request?.parametersToSortedString(decodeValue: Boolean = true): String {
    // Keys are sorted first, so the example above becomes "a=x y&b=2".
    return this.parameters(decodeValue).toSortedMap().entries.toParametersString { it.key to it.value }
}


/**
 * Any character outside space to tilde becomes "?", so "café" is sent as "caf?".
 */
fun Request.Builder.safeHeader(name: String, value: String): Request.Builder {
    // Keep only printable ASCII in the header value
    header(name, value.replace("[^\\x20-\\x7E]".toRegex(), "?"))
    return this
}

inline fun <T> Iterable<T>.toParametersString(crossinline transform: (T) -> Pair<String, String?>): String {
    return joinToString(separator = "&") { element ->
        transform(element).let {
            "${it.first}=${it.second ?: ""}"
        }
    }
}


fun String.toRequestBody(): RequestBody {
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}

@JacocoExcludeGenerated
@Throws(MSDKError::class)
fun <T> RetrofitResponse<T>.unwrap(): T {
    return unwrap({ it }, null)
}

@JacocoExcludeGenerated
@Throws(MSDKError::class)
fun <T, R> RetrofitResponse<T>.unwrap(transform: (T) -> R): R {
    return unwrap(transform, null)
}

@Throws(MSDKError::class)
fun <T, R> RetrofitResponse<T>.unwrap(transform: (T) -> R, defaultValue: (() -> R)?): R {
    return if (isSuccessful) {
        // If the body is null, or transform returns null, defaultValue is used; without one, a
        // SERVER_ERROR is thrown.
        body()?.let(transform) ?: defaultValue?.invoke()
            ?: throw CommonError.SERVER_ERROR.withCauseMessage("Response body is null")
    } else {
        // 503 / 429
        if (isRateLimiting()) {
            // Codes 503 and 429 become REQUEST_EXCEEDS_LIMIT, and any other failure code becomes
            // SERVER_ERROR carrying the code and message.
            throw CommonError.REQUEST_EXCEEDS_LIMIT.withCauseMessage("HTTP code:${code()}")
        }
        throw CommonError.SERVER_ERROR.withCauseMessage(
            "HTTP code:${code()}, message:${message()}"
        )
    }
}
