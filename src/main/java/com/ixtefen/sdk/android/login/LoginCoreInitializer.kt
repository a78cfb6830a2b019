/*
 * Registers the login module's parts with shared SDK registries when androidx.startup creates this
 * initializer. create() adds the login security APIs, a log-metadata builder, a GopLogger UID
 * provider, the OAuth API host, guest cookie storage and a JavaScript interface provider for web
 * views. The builder and the UID provider compute their values each time they are invoked, so they
 * read the account state current at that moment. dependencies() makes startup run MSDKInitializer
 * first.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.activity.UnSupportedActivityResultCaller
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.http.SecurityApiRegistry
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.OAuthApiHost
import com.ixtefen.sdk.android.login.guest.storage.GuestCookieStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.handler.SecondaryLoginAuthHandler
import com.ixtefen.sdk.android.login.jsInterface.LoginCoreJsInterface

internal class LoginCoreInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        SecurityApiRegistry.register(LoginApi.securityApis())
        LogMetadataFactory.addBuilder(object :
            LogMetadataFactory.Builder<LoginMetadata> {
            override fun dataClass() = LoginMetadata::class

            override fun build(): LoginMetadata? {
                // Metadata is produced only when obtainActiveToken succeeds; on failure the
                // builder returns null, so no login metadata is built.
                return when (val activeTokenResult = obtainActiveToken()) {
                    is Result.Success -> {
                        val accessToken = activeTokenResult.data
                        val loginPlatformType = AccountManager.loginPlatformType
                        // A missing openId becomes an empty string, and the installed check uses
                        // the same loginPlatformType that is recorded.
                        LoginMetadata(
                            openId = accessToken.openId ?: "",
                            accessToken = accessToken.accessToken,
                            loginPlatformType = loginPlatformType,
                            loginPlatformAppInstalled = AppManager.isInstalled(loginPlatformType)
                        )
                    }
                    is Result.Failure -> {
                        null
                    }
                }
            }
        })

        GopLogger.setParametersProvider(object : GopLogger.ParametersProvider {
            // Platform type 4 reads the UID from the guest storage
            override val uid: ULong?
                get() = if (AccountManager.loginPlatformType == 4) {
                    val guestUid = GuestSharedPrefStorage().UID
                    // toULongOrNull turns a non-numeric or negative value into null, so "123"
                    // gives 123 and "abc" gives null; every other platform type also yields null.
                    guestUid.toULongOrNull()
                } else {
                    null
                }
        })

        // OAuthApiHost is filed under ApiHostType.OAUTH, and the guest cookies are added to the
        // HTTP client's cookie storages.
        ApiHostManager.addHost(
            ApiHostType.OAUTH,
            OAuthApiHost()
        )
        HttpClientManager.addCookieStorage(GuestCookieStorage())

        // Web pages in the SDK's web views may ask for a login on another platform.
        JsInterfaceRegistry.registerProvider(JsInterfaceRegistry.JsInterfaceProvider { webView ->
            val activity = webView.context as? Activity ?: return@JsInterfaceProvider emptyList()
            // Only a ComponentActivity is an ActivityResultCaller, so any other Activity gets
            // UnSupportedActivityResultCaller.
            val caller = (activity as? ComponentActivity)?.let { ActivityResultCallerCompat(it) }
                ?: UnSupportedActivityResultCaller()
            val handlers = SecondaryLoginAuthHandler.getSupportedHandlers(activity, caller).toList()
            // The failure callback only logs a warning with the value it receives.
            listOf(LoginCoreJsInterface(webView, handlers) { Logger.w("secondary login failed: $it") })
        })
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // androidx.startup initializes the listed dependencies first, so MSDKInitializer runs
        // before this create.
        return listOf(MSDKInitializer::class.java)
    }
}
