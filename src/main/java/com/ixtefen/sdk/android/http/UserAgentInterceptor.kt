package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor to Add **User-Agent** Header to the Http Request.
 * @param userAgentProvider [Function0] that returns a [String].
 */
class UserAgentInterceptor(private val userAgentProvider: (() -> String)) :
    Interceptor {

    /**
     * Constructor for [UserAgentInterceptor].
     * @param userAgent [String]
     */
    constructor(userAgent: String) : this(userAgentProvider = { userAgent })

    /**
     * The provider is invoked on every request, so its value may change between calls.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val existingUserAgent =
            original.header(USER_AGENT_HEADER) ?: ""
        // The generated agent is appended after any existing one, e.g. "okhttp/4 X"; with none,
        // trim() leaves just "X".
        return chain.proceed(
            original.newBuilder()
                .safeHeader(
                    USER_AGENT_HEADER,
                    "$existingUserAgent ${userAgentProvider.invoke()}".trim()
                )
                .build()
        )
    }

    companion object {
        private const val USER_AGENT_HEADER = "User-Agent"
    }
}
