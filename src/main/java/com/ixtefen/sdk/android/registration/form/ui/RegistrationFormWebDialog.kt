/*
 * Shows a web dialog that loads the registration form page and reports the outcome through a
 * RegistrationFormCallback. A JavaScript interface provider is registered with JsInterfaceRegistry
 * before the web view is set up and unregistered on dismiss, so the page can reach jsCallback
 * while the dialog is alive. When the page reports an error, the callback receives a
 * JAVASCRIPT_ERROR failure. Otherwise verification info is fetched again on the IO dispatcher and
 * the result is delivered on the main thread. Any link the page navigates to opens in the external
 * browser instead.
 */
package com.ixtefen.sdk.android.registration.form.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.exts.toUrlParams
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.registration.form.RegistrationFormCallback
import com.ixtefen.sdk.android.registration.form.jsInterface.RegistrationFormJsInterface
import com.ixtefen.sdk.android.user.identification.api.UserIdentificationApi
import com.ixtefen.sdk.android.user.identification.model.GameRequirementResponse
import com.ixtefen.sdk.android.user.identification.model.RegistrationFormResult
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfoResponse
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.webview.BaseWebDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.WebViewErrorUI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@JacocoExcludeGenerated
internal class RegistrationFormWebDialog(
    private val activity: Activity,
    private val region: String,
    private val locale: Locale,
    private val gameRequirement: GameRequirementResponse,
    private val userVerificationInfo: UserVerificationInfoResponse,
    private val callback: RegistrationFormCallback
) : BaseWebDialog(activity) {
    /**
     * Receives the page's exit report; a non-empty errorMessage takes priority over both flags.
     */
    private val jsCallback = JsCallback { hasSkipped, hasIdentified, errorMessage ->
        if (errorMessage.isNotEmpty()) {
            callback.onResult(
                Result.Failure(
                    CommonError.JAVASCRIPT_ERROR.withCauseMessage(
                        errorMessage
                    )
                )
            )
        } else {
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                // A failed fetch is passed through unchanged. A successful one yields a result
                // built from gameRequirement and the two flags the page reported.
                val result = withContext(MSDKDispatchers.IO) {
                    when (val response = UserIdentificationApi.getUserVerificationInfo(region)) {
                        is Result.Success -> Result.Success(
                            RegistrationFormResult(
                                gameRequirement.buildRequirement(),
                                hasSkipped,
                                hasIdentified,
                                true
                            )
                        )
                        is Result.Failure -> response
                    }
                }
                // Delivered on the main thread, since the launch used Dispatchers.Main.immediate
                // and withContext returns there.
                callback.onResult(result)
            }
        }
    }
    /**
     * Kept as a field because dismiss must unregister this same instance.
     */
    private val provider = JsInterfaceRegistry.JsInterfaceProvider {webView->
        listOf(RegistrationFormJsInterface(webView, gameRequirement,region, jsCallback))
    }

    private fun onCancel() {
        // Unlike the JavaScript path, this result is built from the userVerificationInfo given at
        // construction, without a new fetch.
        callback.onResult(Result.Success(gameRequirement.buildResult(userVerificationInfo, true)))
    }

    override fun createErrorUI(activity: Activity, webView: InternalWebView): ErrorUI {
        return WebViewErrorUI(activity, webView)
    }

    override fun dismiss() {
        super.dismiss()
        // Removing the provider stops the registry from handing this dialog's interface to other
        // web views.
        JsInterfaceRegistry.unregisterProvider(provider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        // Touching outside and pressing back cannot cancel the dialog, so the listener below runs
        // only when cancel() is called directly.
        setCancelable(false)
        setOnCancelListener {
            onCancel()
        }
    }

    override fun setupWebView() {
        // Registered before super.setupWebView() so the provider is already in the registry while
        // the web view is configured.
        JsInterfaceRegistry.registerProvider(provider)
        super.setupWebView()
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Returning true keeps every navigation out of the in-dialog web view.
        activity.openExternalBrowser(url)
        return true
    }

    override fun show() {
        super.show()
        // Without an active token, access_token is sent as an empty string.
        val requestParams = mapOf(
            "access_token" to (getActiveToken()?.accessToken ?: ""),
            "region" to region,
            "app_id" to MetaDataProvider.appId,
            "locale" to LocaleUtils.convertToString(locale)
        )

        // The query string is appended after a literal "?", so webUrl must not already carry a
        // query of its own.
        webView.loadUrl("${gameRequirement.webUrl}?${requestParams.toUrlParams()}")
    }

    /**
     * A single-method interface, so a lambda like jsCallback can implement it.
     */
    fun interface JsCallback {
        fun onExit(hasSkipped: Boolean, hasIdentified: Boolean, errorMessage: String)
    }
}
