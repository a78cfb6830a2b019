/*
 * Sends each request either straight down the chain or through OkHttp's body-level logger, which
 * writes lines to Logger. Logging happens only when debug is enabled and the full URL contains no
 * filter substring. The filter set is read on every request, so entries added later still take
 * effect.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

internal class LoggingInterceptor(
    private val filterLoggingApis: Set<String>
) : Interceptor {
    private val interceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor { message ->
            Logger.d("OkHttp:$message", false)
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Logging is possible only in the debug environment
        if (!MSDK.configs.enableDebug) {
            return chain.proceed(request)
        }

        // Ignore some interfaces
        filterLoggingApis.takeIf { apis ->
            apis.isNotEmpty()
        }?.any { api ->
            request.url.toString().contains(other = api, ignoreCase = false)
        }?.let { contains ->
            if (contains) {
                // Matching is a case-sensitive substring test, so a filter "login" also skips
                // "/user/login/v2".
                return chain.proceed(request)
            }
        }

        return interceptor.intercept(chain)
    }

}
