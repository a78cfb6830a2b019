/*
 * Serves the registration form page with two JavaScript-callable methods. getRequirement fetches
 * user verification info for the region, pairs it with the game requirement given at construction,
 * and replies through a JsCallback built from the page's message id and callback function name.
 * onExit closes the web window and passes the page's exit outcome to the dialog callback.
 */
package com.ixtefen.sdk.android.registration.form.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.jsInterface.JsCallback
import com.ixtefen.sdk.android.jsInterface.JsInterface
import com.ixtefen.sdk.android.registration.form.jsInterface.model.RegistrationRequirement
import com.ixtefen.sdk.android.registration.form.ui.RegistrationFormWebDialog
import com.ixtefen.sdk.android.user.identification.api.UserIdentificationApi
import com.ixtefen.sdk.android.user.identification.model.BaseGameRequirementResponse
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfoResponse
import com.ixtefen.sdk.android.webview.InternalWebView
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RegistrationFormJsInterface(
    private val webView: InternalWebView,
    private val gameRequirement: BaseGameRequirementResponse,
    private val region: String,
    private val callback: RegistrationFormWebDialog.JsCallback
) : JsInterface {

    override val name: String = "msdkRegistrationForm"

    @JavascriptInterface
    fun getRequirement(messageId: String, callbackFunctionName: String) {
        // Bridge calls arrive off the main thread, and Main.immediate moves the work onto it; if
        // the WebView has no lifecycle scope, nothing is launched and the page never gets a reply.
        webView.lifecycleScope?.launch(Dispatchers.Main.immediate) {
            // The network lookup runs on the IO dispatcher, so the main thread is not blocked, and
            // the code resumes on main with the result.
            val userVerificationRequirementResult: Result<UserVerificationInfoResponse> =
                withContext(MSDKDispatchers.IO) { UserIdentificationApi.getUserVerificationInfo(region) }
            when (userVerificationRequirementResult) {
                is Result.Success -> {
                    val userVerificationRequirement = userVerificationRequirementResult.data
                    val registrationRequirement =
                        RegistrationRequirement(gameRequirement, userVerificationRequirement)
                    val jsCallback = JsCallback(webView, callbackFunctionName, messageId)
                    jsCallback.onResult(registrationRequirement)
                }

                is Result.Failure -> {
                    val jsCallback = JsCallback(webView, callbackFunctionName, messageId)
                    // Any failure reaches the page as the fixed object {"error": "error_server"},
                    // without the failure's own details.
                    jsCallback.onResult(RegistrationRequirementError())
                }
            }
        }
    }

    @JavascriptInterface
    fun onExit(isSuccess: Boolean, canRetry: Boolean, errorMessage: String) {
        // Posting runs both steps on the UI thread, closing the window before the dialog learns
        // the outcome.
        webView.post {
            webView.closeWindow()
            callback.onExit(isSuccess, canRetry, errorMessage)
        }
    }

    private class RegistrationRequirementError(
        @SerializedName("error") var error: String = "error_server"
    )
}
