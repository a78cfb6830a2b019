/*
 * Runs Google login in a browser Custom Tab. authorize first checks that Custom Tabs are supported
 * and that some activity handles the redirect URI. It then opens the auth URL built from
 * WebAuthConfig and the login params. The listener registered once in init turns a cancel, a
 * failure or a returned redirect string into a Result on the inherited callback. The handler's
 * coroutine scope is delegated to the activity's lifecycleScope, and sign-out does no web work.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.web.LoginWebRedirectUriParser
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.webview.CustomTabsManager
import kotlinx.coroutines.CoroutineScope

/**
 * Login handler using google account web authentication
 */
class GoogleWebAuthHandler(
    private val activity: Activity,
) : LoginAuthHandler(activity), CoroutineScope by activity.lifecycleScope, LoginUnAuthHandler {

    private val customTabsManager = CustomTabsManager(activity)

    init {
        customTabsManager.setListener(object : CustomTabsManager.Listener {
            override fun onCanceled() {
                // A cancel maps to USER_CANCELLED with no cause message; if callback is null the
                // result is dropped.
                callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
            }

            override fun onResult(result: Result<String>) {
                when (result) {
                    is Result.Failure -> {
                        callback?.onResult(Result.Failure(result.error.withCauseMessage(null)))
                    }
                    is Result.Success -> {
                        // The same 8 is sent as the platform value in createWebAuthConfig; the
                        // parser's result is forwarded to the callback unchanged.
                        LoginWebRedirectUriParser(this@GoogleWebAuthHandler).getToken(result.data, 8) {
                            callback?.onResult(it)
                        }
                    }
                }
            }
        })
    }

    private fun createWebAuthConfig(): WebAuthConfig {
        return WebAuthConfig(
            LoginConstants.WEB_AUTH_URL,
            LoginConstants.REDIRECT_URL,
            mapOf(
                "client_id" to MetaDataProvider.appId,
                "platform" to "8"
            )
        )
    }

    /**
     * Builds the VIEW intent that a browser would fire for the redirect URL, with DEFAULT and
     * BROWSABLE categories, and asks whether any activity resolves it.
     */
    private fun hasRedirectUriIntentFilter(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(LoginConstants.REDIRECT_URL)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        return PackageManagerUtils.hasActivity(intent)
    }

    override fun authorize(loginParams: LoginParams) {
        // Both checks fail fast with UNSUPPORTED_OPERATION before anything opens; their order only
        // decides which message is reported.
        if (!CustomTabsManager.isSupport(activity)) {
            callback?.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Custom tabs is not supported.")))
            return
        }
        if (!hasRedirectUriIntentFilter()) {
            callback?.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Missing configuration in AndroidManifest")))
            return
        }
        customTabsManager.open(createWebAuthConfig().buildAuthUrl(loginParams))
    }

    /**
     * Always reports success without contacting any server.
     */
    override suspend fun unAuthorize(): Boolean {
        return true
    }

}
