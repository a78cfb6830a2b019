/*
 * Adds cookies from every storage to each outgoing request and, once the response arrives, gives
 * its Set-Cookie cookies to every storage. A request with no stored cookies is forwarded
 * unchanged.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class CookiesInterceptor(
    private val cookieStorages: List<CookieStorage>
) : Interceptor {

    private fun getCookies(request: Request): String {
        val url = request.url

        // Cookies from all storages are merged in list order into one header value such as "a=1;
        // b=2"; a name found in two storages appears twice.
        return cookieStorages.asSequence()
            .flatMap { it.getCookies(url).asSequence() }
            .map { "${it.name}=${it.value}" }
            .joinToString("; ")
    }

    private fun saveCookies(request: Request, response: Response) {
        val headers = response.headers("Set-Cookie")
        if (headers.isEmpty()) return

        val cookies = mutableListOf<Cookie>()
        headers.forEach {
            // Headers that Cookie.parse rejects give null and are dropped; the request URL
            // supplies the domain and path defaults.
            Cookie.parse(request.url, it)?.let(cookies::add)
        }

        // Every storage gets the same list, which may be empty if all headers were rejected.
        cookieStorages.forEach { it.saveCookies(cookies, response) }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestCookies = getCookies(request)
        val modifiedRequest = if (requestCookies.isNotEmpty()) {
            request.newBuilder().safeHeader("Cookie", requestCookies).build()
        } else {
            request
        }
        val response = chain.proceed(modifiedRequest)

        saveCookies(request, response)
        return response
    }
}
