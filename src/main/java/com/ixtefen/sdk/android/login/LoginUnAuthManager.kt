/*
 * Signs the user out of one provider or all of them: it clears cookies, gets unauthorize handlers
 * from the factory, runs them on the main thread behind a loading dialog, and returns true only if
 * no handler returned false or threw.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginUnAuthManager(private val activity: Activity) {

    @JacocoExcludeGenerated
    private fun createLoadingDialog(activity: Activity): LoadingDialog {
        return LoadingDialog(activity)
    }

    suspend fun unAuthorize(pid: Int? = null): Boolean {
        CookieManagerCompat.removeAllCookies()
        // With a pid, only that handler is used; if the factory has none for it, the list is empty
        // and the result is true.
        val unAuthHandlers: List<LoginUnAuthHandler> = if (pid != null) {
            listOf(pid).mapNotNull { pid ->
                LoginHandlersFactory.getUnAuthHandler(activity, pid)
            }
        } else {
            LoginHandlersFactory.getUnAuthHandlers(activity).filterNotNull().toList()
        }

        // Handlers run on the main thread while a loading dialog is shown
        val unAuthResult = withContext(Dispatchers.Main.immediate) {
            val loadingDialog = createLoadingDialog(activity).also {
                it.showSafely()
            }
            try {
                // Using map runs every handler, even after one returns false; all then combines
                // the results.
                unAuthHandlers.map { it.unAuthorize() }.all { it }
            } catch (e: Exception) {
                Logger.e(e)
                false
            } finally {
                // Runs on success, exception or cancellation, so the dialog never stays open.
                loadingDialog.dismiss()
            }
        }
        Logger.i("unAuthorize result: $unAuthResult")

        return unAuthResult
    }
}
