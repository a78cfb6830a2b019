/*
 * App Startup initializer that, when created, registers a provider with JsInterfaceRegistry. For a
 * given web view, the provider builds one instance of each JsInterface class from getJsInterfaces.
 * Implementers supply only the dependencies and the class set.
 */
package com.ixtefen.sdk.android.component

import android.content.Context

import com.ixtefen.sdk.android.jsInterface.JsInterface
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.utils.ReflectUtils
import com.ixtefen.sdk.android.webview.InternalWebView

import kotlin.reflect.KClass

import androidx.startup.Initializer

public interface JsInterfaceComponent : Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>>

    public fun getJsInterfaces(): Set<KClass<out JsInterface>>

    override fun create(context: Context) {
        val jsInterfaceProvider = JsInterfaceRegistry.JsInterfaceProvider { webView ->
            getJsInterfaces().mapNotNull {
                // Each class is built reflectively, with the web view offered for an
                // InternalWebView parameter; mapNotNull drops null results.
                ReflectUtils.newInstanceOrNull(
                    it.java, mapOf(
                        InternalWebView::class.java to webView
                    )
                )
            }
        }
        JsInterfaceRegistry.registerProvider(jsInterfaceProvider)
    }
}
