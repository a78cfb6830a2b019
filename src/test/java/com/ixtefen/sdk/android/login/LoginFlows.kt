package com.ixtefen.sdk.android.login

import host.AndroidHost
import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.web.R
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.model.MSDKError
import java.net.URL
import org.robolectric.Shadows.shadowOf

/** The player's part in the login flows the tests run. */
object LoginFlows {

    /** A listener that keeps what it hears. */
    class Statuses : OnLoginListener {
        val heard = mutableListOf<Pair<LoginSessionStatus, MSDKError?>>()
        val last get() = heard.lastOrNull()
        val done get() = heard.any { it.first != LoginSessionStatus.OPENING && it.first != LoginSessionStatus.CREATED }

        override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
            heard += status to error
        }
    }

    /** Logs in on [platform], going through the web page when the login shows one. */
    fun login(game: Activity, platform: Int, manager: AccountManager = AccountManager(game)): Statuses {
        val statuses = Statuses()
        manager.login(platform, statuses)
        completeWebLogin(game) { statuses.done }
        return statuses
    }

    /** Drives the flow until [done], signing in on the SDK's login page whenever it shows. */
    fun completeWebLogin(game: Activity, done: () -> Boolean) {
        AndroidHost.drive(game) {
            completeWebLoginStep()
            done()
        }
    }

    /** Signs in on the SDK's login page, if it shows. */
    fun completeWebLoginStep() {
        AndroidHost.top<LoginWebAuthActivity>()?.takeIf { !it.isFinishing }?.let(::signIn)
    }

    private val signedIn = mutableSetOf<Activity>()

    /** The player signs in on the page once, which sends the browser to its redirect. */
    private fun signIn(activity: LoginWebAuthActivity) {
        val webView = activity.findViewById<WebView>(R.id.webview)
        val page = shadowOf(webView).lastLoadedUrl ?: return
        if (!signedIn.add(activity)) return
        val redirect = Regex("href=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1]
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(redirect)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }
}
