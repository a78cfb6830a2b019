/*
 * Signs the user out of third-party logins: it clears cookies, picks un-auth handlers from
 * LoginHandlersFactory and runs them in turn, succeeding only if every chosen handler succeeds.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import java.util.concurrent.CancellationException

class ThirdPartyUnAuthManager(private val activity: Activity) {
    // Failures other than cancellation are logged and count as an unsuccessful un-auth.
    private suspend fun LoginUnAuthHandler.unAuthSafely(): Boolean {
        return runCatching { unAuthorize() }.getOrElse { t ->
            if (t is CancellationException) throw t
            Logger.e(t)
            false
        }
    }

    // A login type of 0 un-authorizes every handler; otherwise only the matching one, falling back to all.
    suspend fun unAuthorize(loginType: Int = 0): Boolean {
        // Cookies are cleared before handler lookup, so they are gone even if the method then
        // returns false.
        CookieManagerCompat.removeAllCookies()
        val handlers: List<LoginUnAuthHandler> = runCatching {
            when (loginType) {
                0 -> LoginHandlersFactory.getUnAuthHandlers(activity).filterNotNull().toList()
                else -> LoginHandlersFactory.getUnAuthHandler(activity, loginType)?.let { listOf(it) }
                    ?: LoginHandlersFactory.getUnAuthHandlers(activity).filterNotNull().toList()
            }
        }.getOrElse { return false }

        // map calls every handler in order, so one failure does not stop the rest from running.
        val results = handlers.map {
            it.unAuthSafely()
        }
        // An empty handler list makes all return true.
        val result = results.all {result-> result }
        Logger.i("unAuthorize result: $result")
        return result
    }
}
