package com.ixtefen.sdk.android.http

import ca.b0_2
import ca.d0_2
import ca.w_2
import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.log.ExceptionReporter

internal class FailedRequestInterceptor : w_2 {

    /**
     * The response is returned unchanged. Reporting is a side effect only.
     */
    override fun intercept(chain: w_2.a_2): d0_2 {
        val request = chain.request()
        val response = chain.b(request)
        logEvent(request, response)
        return response
    }

    private fun logEvent(
        originalRequest: b0_2,
        response: d0_2,
    ) {
        val code = response.k()
        // Only 5xx codes are reported. For example, 404 and 503 give nothing and a report
        // respectively.
        if (code in 500..599) {
            val message = buildString {
                val url = originalRequest.k().toString()
                val cookie = originalRequest.d("Cookie")
                val requestBody = originalRequest.bodyToString()
                val newCookie = originalRequest.d("Set-Cookie")
                val responseBody = response.bodyToString()
                append("Request ")
                append(url)
                append(" with Cookie - ")
                append(cookie)
                append(" and Body - ")
                append(requestBody)
                append(", it responds code ")
                append(code)
                append(" with Set-Cookie - ")
                append(newCookie)
                append(" and Body - ")
                append(responseBody)
            }
            // Wrapped in IllegalStateException so the report carries the URL, headers and both
            // bodies in its message.
            ExceptionReporter.e(IllegalStateException(message))
        }
    }
}
