/*
 * Adds DataDome protection to an existing Retrofit setup and runs service calls through it on the
 * IO dispatcher. request builds a new protected Retrofit for every call through
 * buildDataDomeRetrofit, passing a listener that cancels the call when the captcha is cancelled,
 * and wraps the outcome with runCatchingError. Touching the object also runs its init once, which
 * registers lifecycle callbacks that restyle the captcha screen.
 */
package com.ixtefen.sdk.android.datadome

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import co.datadome.sdk.CaptchaActivity
import co.datadome.sdk.R

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.UserAgentInterceptor
import com.ixtefen.sdk.android.model.CommonError

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

import okhttp3.CookieJar
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.create

/**
 * @suppress
 */
object DataDomeApiManager {

    private const val FORCE_USER_AGENT = "BLOCKUA"

    @JacocoExcludeGenerated
    fun buildDataDomeRetrofit(
        retrofit: Retrofit,
        listener: OnDataDomeListener?,
        withUserAgent: Boolean = false
    ): Retrofit {
        // Assumes the Retrofit's call factory is an OkHttpClient; any other factory throws
        // ClassCastException here.
        val okHttpClient = retrofit.callFactory() as OkHttpClient
        // Null until the privacy policy is agreed, and then no DataDome interceptor or cookie jar
        // is added.
        val dataDomeInterceptor = DataDome(listener = listener).interceptor()
        var cookieJar: CookieJar? = null
        if (dataDomeInterceptor != null) {
            val cookieStore: CookieJar = okHttpClient.cookieJar
            cookieJar = dataDomeInterceptor.getDataDomeCookieJar(cookieStore)
        }

        val interceptors = if (withUserAgent) {
            // The user agent interceptor comes first in the list, so it runs before DataDome on
            // each request; filterNotNull drops a null DataDome entry.
            listOf(UserAgentInterceptor(FORCE_USER_AGENT), dataDomeInterceptor).filterNotNull()
        } else {
            listOf(dataDomeInterceptor).filterNotNull()
        }

        return retrofit.newBuilder().run {
            val httpBuilder = okHttpClient.newBuilder()
            cookieJar?.let { httpBuilder.cookieJar(it) }
            // Appended after any interceptors the original client already has.
            httpBuilder.interceptors().addAll(interceptors)
            client(httpBuilder.build())
            build()
        }
    }

    /**
     * Runs once, on first access to the object, so the callbacks are registered only once.
     */
    init {
        // Callbacks not overridden below are no-ops.
        MSDK.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks by
        Proxy.newProxyInstance(
            Application.ActivityLifecycleCallbacks::class.java.classLoader,
            arrayOf(Application.ActivityLifecycleCallbacks::class.java),
            InvocationHandler { _, _, _ -> null }
        ) as Application.ActivityLifecycleCallbacks {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityPostCreated(activity, savedInstanceState)

                // Other activities are left unchanged; the captcha web view gets software
                // rendering and a transparent background.
                if (activity is CaptchaActivity) {
                    val webView = activity.findViewById<WebView?>(R.id.webView)
                    webView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    webView?.setBackgroundColor(Color.TRANSPARENT)
                    webView?.setBackgroundResource(android.R.color.transparent)
                }
            }
        })
    }

    suspend inline fun <reified T, R> request(
        retrofit: Retrofit,
        crossinline block: suspend T.() -> R
    ) = runCatchingError {
        coroutineScope {
            async(MSDKDispatchers.IO) {
                val dataDomeRetrofit =
                    buildDataDomeRetrofit(retrofit, object : OnDataDomeListener {
                        override fun onCancelled() {
                            // Cancels the enclosing async coroutine with USER_CANCELLED as the
                            // cause, so await throws instead of returning.
                            cancel("DataDome captcha cancelled", CommonError.USER_CANCELLED)
                        }
                    })
                dataDomeRetrofit.create(T::class.java).block()
            }.await()
        }
    }
}
