/*
 * Wraps the platform CookieManager so that each call does nothing when the manager cannot be
 * obtained. The nested observer flushes cookies to storage whenever its owner resumes.
 */
package com.ixtefen.sdk.android.utils

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal object CookieManagerCompat : DefaultLifecycleObserver {

    // CookieManager.getInstance() may throw when no WebView provider is available
    private val cookieManager
        get() = try {
            CookieManager.getInstance()
        } catch (e: Exception) {
            null
        }

    fun acceptCookie(accept: Boolean) {
        cookieManager?.setAcceptCookie(accept)
    }

    fun acceptThirdPartyCookies(webView: WebView, accept: Boolean) {
        cookieManager?.setAcceptThirdPartyCookies(webView, accept)
    }

    /**
     * The getter reruns getInstance on every access, so this reflects availability at the moment
     * of the call, and a later success is picked up.
     */
    val isAvailable
        get() = cookieManager != null

    fun removeAllCookies() {
        // A null callback means the result of the removal is not reported back.
        cookieManager?.removeAllCookies(null)
    }

    fun sync() {
        cookieManager?.flush()
    }

    internal class LifecycleObserver : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            sync()
        }
    }
}
