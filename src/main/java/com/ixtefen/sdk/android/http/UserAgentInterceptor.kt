package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import db.b0_2
import db.d0_2
import db.w_2

/**
 * Interceptor to Add **User-Agent** Header to the Http Request.
 * @param userAgentProvider [Function0] that returns a [String].
 */
class UserAgentInterceptor(private val userAgentProvider: (() -> String)) :
    w_2 {

    /**
     * Constructor for [UserAgentInterceptor].
     * @param userAgent [String]
     */
    constructor(userAgent: String) : this(userAgentProvider = { userAgent })

    /**
     * The provider is invoked on every request, so its value may change between calls.
     */
    override fun intercept(chain: w_2.a_2): d0_2 {
        val original: b0_2 = chain.request()
        val existingUserAgent =
            original.d(USER_AGENT_HEADER) ?: ""
        // The generated agent is appended after any existing one, e.g. "okhttp/4 X"; with none,
        // trim() leaves just "X".
        return chain.a(
            original.i()
                .safeHeader(
                    USER_AGENT_HEADER,
                    "$existingUserAgent ${userAgentProvider.invoke()}".trim()
                )
                .a()
        )
    }

    companion object {
        private const val USER_AGENT_HEADER = "User-Agent"
    }
}
