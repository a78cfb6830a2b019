/*
 * Opens the shop's top-up page in a web dialog when the payment module asks for a payment UI. The
 * launcher is registered as a PaymentUILauncher through AutoService, and start only builds and
 * shows the dialog. The dialog loads the MSHOP host's base URL with query parameters from the
 * active token, the app id, and the request's server, role, locale and region, plus the title.
 * Dismissing the dialog finishes the transaction with that key and reports USER_CANCELLED to its
 * callback.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toUrlParams
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.webview.BaseWebDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.WebViewErrorUI
import com.google.auto.service.AutoService

/**
 * The embedded top-up page: the shop host's page in the SDK's web dialog, for the player's server
 * and role.
 */
@AutoService(PaymentModuleRegistry.PaymentUILauncher::class)
internal class TopUpPageLauncher : PaymentModuleRegistry.PaymentUILauncher {
    override fun start(activity: Activity, transactionKey: String, title: String, params: PaymentInfoRequestParams) {
        TopUpWebDialog(activity, transactionKey, title, params).show()
    }
}

/**
 * Closing the page ends its transaction; as with a closed login page, the player cancelled.
 */
internal class TopUpWebDialog(
    activity: Activity,
    private val transactionKey: String,
    private val title: String,
    private val params: PaymentInfoRequestParams,
) : BaseWebDialog(activity) {

    override fun createErrorUI(activity: Activity, internalWebView: InternalWebView): ErrorUI = WebViewErrorUI(activity, internalWebView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no active token, access_token is sent empty and the page still loads.
        val query = mapOf(
            "access_token" to getActiveToken()?.accessToken.orEmpty(),
            "app_id" to MetaDataProvider.appId,
            "app_server_id" to params.serverId.toString(),
            "app_role_id" to params.roleId.toString(),
            "locale" to LocaleUtils.convertToString(params.locale),
            "user_region" to params.region,
            "title" to title,
        ).toUrlParams()
        // baseUrl always ends in "/", so the address takes the form host/?query.
        webView.loadUrl(ApiHostManager.getHost(ApiHostType.MSHOP).baseUrl() + "?" + query)
    }

    override fun dismiss() {
        super.dismiss()
        // If there is no mediator, or finishing the transaction returns null, no callback is
        // notified.
        PaymentModuleRegistry.paymentMediator.unwrapOrNull()?.finishTransaction(transactionKey)
            ?.notifyCallback(Result.Failure(CommonError.USER_CANCELLED))
    }
}
