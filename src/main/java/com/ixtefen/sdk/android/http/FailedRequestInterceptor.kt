/*
 * Reports server errors seen by an OkHttp client. Each request passes through unchanged. When the
 * response status is 5xx, one message is built from the request's URL, Cookie header and body and
 * the response's Set-Cookie header and body, then sent to ExceptionReporter as an
 * IllegalStateException.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.log.ExceptionReporter
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class FailedRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The same response object is returned after logging, so callers get it whether or not a
        // report was made.
        val response = chain.proceed(request)
        logEvent(request, response)
        return response
    }

    private fun logEvent(
        originalRequest: Request,
        response: Response,
    ) {
        val code = response.code
        // Only 5xx is reported: 503 is, 404 and 200 are not.
        if (code in 500..599) {
            val message = buildString {
                val url = originalRequest.url.toString()
                val cookie = originalRequest.header("Cookie")
                val requestBody = originalRequest.bodyToString()
                val newCookie = response.header("Set-Cookie")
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
            ExceptionReporter.e(IllegalStateException(message))
        }
    }
}
