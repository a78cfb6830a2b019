/*
 * Supplies Garena web login settings to the shared LoginWebAuthHandler, which opens
 * LoginWebAuthActivity. createWebAuthConfig branches on the platform type in the login params.
 * Type 13 builds the email login page on the OAuth host, with app id, locale, channel source and
 * page content. Any other type uses the fixed web auth URL with client id and locale. Both cases
 * use the same redirect URL.
 */
package com.ixtefen.sdk.android.login.garena

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.garena.model.EmailLoginParams
import com.ixtefen.sdk.android.login.garena.model.EmailLoginWebTitle
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.login.web.LoginWebAuthHandler
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * A implementation of [LoginAuthHandler] for Garena login which using WebView
 *
 * @suppress
 */
internal class GarenaWebAuthHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : LoginWebAuthHandler(activity, LoginWebAuthActivity::class, activityResultCaller) {

    // back and close buttons are only shown for the email login page (platform type 13)
    override fun enableBackButton(platformType: Int) =
        platformType == 13

    /**
     * This follows the same rule as the back button: only type 13 gets a close button, and type 1
     * gets false.
     */
    override fun enableCloseButton(platformType: Int) =
        platformType == 13

    override fun createWebAuthConfig(loginParams: LoginParams): WebAuthConfig =
        if (loginParams.platformType == 13) {
            createEmailWebAuthConfig(loginParams)
        } else {
            createGarenaWebAuthConfig()
        }

    private fun createGarenaWebAuthConfig(): WebAuthConfig {
        val baseUrl = LoginConstants.WEB_AUTH_URL
        val redirectUrl = LoginConstants.REDIRECT_URL
        // Account login sends the app id under client_id, while the email page sends it as app_id.
        val params = mapOf(
            "client_id" to MetaDataProvider.appId,
            "locale" to LocaleUtils.convertToString(LocaleUtils.getLocale())
        )
        return WebAuthConfig(baseUrl, redirectUrl, params)
    }

    private fun createEmailWebAuthConfig(loginParams: LoginParams): WebAuthConfig {
        // unwrap gives the caller's custom params. If they are not EmailLoginParams, the safe cast
        // yields null and the content falls back to the login title.
        val unWrapParams = loginParams.unwrap()
        val customizedParams = unWrapParams as? EmailLoginParams
        val webTitle = customizedParams?.webTitle
        // The path is appended directly to the OAuth host base URL, so that base URL must end with
        // a slash for the result to be well formed.
        val baseUrl = ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl() + "universal/email/login?"
        val redirectUrl = LoginConstants.REDIRECT_URL
        // content falls back when no web title is set. EmailLoginParams() sends content=login, and
        // passing EmailLoginWebTitle.CONNECT.value sends content=connect.
        val params = mapOf(
            "app_id" to MetaDataProvider.appId,
            "locale" to LocaleUtils.convertToString(LocaleUtils.getLocale()),
            "source" to MetaDataProvider.channelSource.toString(),
            "content" to (webTitle ?: EmailLoginWebTitle.LOGIN.value)
        )
        return WebAuthConfig(baseUrl, redirectUrl, params)
    }
}
