package com.ixtefen.sdk.android.datadome

import android.view.MotionEvent

import co.datadome.sdk.DataDomeEvent
import co.datadome.sdk.DataDomeInterceptor
import co.datadome.sdk.DataDomeSDK

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.privacy.PrivacyPolicyManager

/**
 * Usage to interact with DataDome.
 *
 * @param bypassAcceptHeader whether to override Accept header from request header.
 * Use `true` if you are using Retrofit annotation `@Headers("Accept:application/json")`. Default is `false`.
 * @param listener OnDataDomeListener.
 * @param cookie when not empty, this cookie will be used instead of the cookie from the previous captcha.
 */
class DataDome(
    bypassAcceptHeader: Boolean = false,
    listener: OnDataDomeListener? = null,
    cookie: String = ""
) {
    /**
     * Built lazily, so the SDK is only configured the first time a privacy-gated method reaches
     * it. A non-empty cookie replaces the one kept from the previous captcha, while an empty one
     * leaves it as is.
     */
    private val dataDomeSDK by lazy {
        DataDomeSDK
            .with(MSDK.application, "YOUR_DATADOME_CLIENT_KEY", MSDK.versionName)
            .listener(listener?.let { DataDomeListener(listener) })
            .bypassAcceptHeader(bypassAcceptHeader)
            .activateDatadomeLogger(Logger.isDebugLogEnabled)
            .backBehaviour(DataDomeSDK.BackBehaviour.GO_BACK)
            .also { builder ->
                if (cookie.isNotEmpty()) builder.setCookie(cookie)
            }
    }

    /**
     * Retrieve DataDome cookie inMemory. this method does not trigger captcha.
     */
    fun getCookie(): String {
        // Without privacy agreement this returns an empty string and never builds the SDK.
        return if (!PrivacyPolicyManager.isAgreed()) "" else dataDomeSDK.cookieWithAttributes
    }

    /**
     * Provide DataDome Interceptor that should be added to your OkHttpClient.
     */
    fun interceptor(): DataDomeInterceptor? {
        // Callers must handle null, which is returned until privacy is agreed.
        return if (!PrivacyPolicyManager.isAgreed()) null else
            DataDomeInterceptor(MSDK.application, dataDomeSDK)
    }

    /**
     * Could be used to monitor registration, action, error events, login, unlock, etc...
     */
    fun trackEvent(event: DataDomeEvent?) {
        // Events are dropped silently until privacy is agreed.
        if (!PrivacyPolicyManager.isAgreed()) return
        dataDomeSDK.logEvent(event)
    }

    /**
     * Recommended on Activity#dispatchTouchEvent(MotionEvent) to optimize Datadome detection
     * @param event
     */
    fun trackTouchEvent(event: MotionEvent) {
        // Touch events are dropped silently until privacy is agreed.
        if (!PrivacyPolicyManager.isAgreed()) return
        dataDomeSDK.handleTouchEvent(event)
    }
}
