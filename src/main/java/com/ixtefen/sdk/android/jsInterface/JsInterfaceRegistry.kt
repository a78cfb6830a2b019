/*
 * Holds a global list of providers, each of which builds JsInterface objects for a given
 * InternalWebView.
 */
package com.ixtefen.sdk.android.jsInterface

import com.ixtefen.sdk.android.webview.InternalWebView

object JsInterfaceRegistry {
    fun interface JsInterfaceProvider {
        fun provide(webView: InternalWebView): List<JsInterface>
    }

    private val jsInterfaceProvider = mutableListOf<JsInterfaceProvider>()

    /**
     * Returns the backing list itself, so later registrations show through it.
     */
    fun providers(): List<JsInterfaceProvider> = jsInterfaceProvider

    fun registerProvider(vararg providers: JsInterfaceProvider) {
        jsInterfaceProvider.addAll(providers)
    }

    fun unregisterProvider(provider: JsInterfaceProvider) {
        // Duplicates are allowed, and this removes only the first match.
        jsInterfaceProvider.remove(provider)
    }
}
