/*
 * Base for the Twitter handlers: share checks that the app is installed, then runs the subclass's
 * suspending startTwitter in a coroutine on the activity's lifecycle scope, or reports
 * APP_NOT_INSTALLED. Subclasses report their own outcome through callback.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class TwitterShareContentHandler<T : ShareContent>(private val activity: Activity) :
    ShareContentHandler<T>(activity) {

    override fun share(content: T) {
        // 11 is the Twitter platform type
        if (AppManager.isInstalled(11)) {
            // Main.immediate runs startTwitter at once when share is already called on the main
            // thread, instead of posting it for later.
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                startTwitter(content)
            }
        } else {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
        }
    }

    protected abstract suspend fun startTwitter(content: T)

}
