/*
 * Adds an Authorization header carrying a signature that the injected SignatureProvider computes
 * from the outgoing request, then passes the request on.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthorizationInterceptor(private val signatureProvider: SignatureProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val signature = try {
            // An exception while signing is swallowed, so the request still proceeds, with the
            // prefix but no signature.
            signatureProvider.getSignature(request)
        } catch (e: Exception) {
            ""
        }
        val newRequest = request
            .newBuilder()
            .safeHeader("Authorization", "Signature $signature")
            .build()

        return chain.proceed(newRequest)
    }
}
