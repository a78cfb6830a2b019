/*
 * Retries a request once against a backup host when the first attempt times out or cannot resolve
 * its host; other exceptions are rethrown unchanged.
 */
package com.ixtefen.sdk.android.http

import okhttp3.Interceptor
import okhttp3.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Attempt to locate backup http host
 */
internal class BackupHostInterceptor(private val backupHostFinder: BackupHostFinder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        try {
            val proceed = chain.proceed(request)

            return proceed
        } catch (e: Exception) {
            if (e is SocketTimeoutException || e is UnknownHostException) {
                val originUrl = request.url
                val originHost = originUrl.host
                // Without a known backup the original exception is rethrown; otherwise only the
                // host is replaced, keeping scheme, path and query.
                val backupHost = backupHostFinder.getBackupHost(originHost) ?: throw e
                val newUrl = originUrl.newBuilder().host(backupHost).build()
                val newRequest = request.newBuilder().url(newUrl).build()

                // The retry is not guarded, so a failure against the backup host reaches the
                // caller.
                return chain.proceed(newRequest)
            } else {
                throw e
            }
        }
    }
}
