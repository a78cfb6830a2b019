/*
 * Shares plain text to the app found for platform type -3. The text is built with fullContent.
 * Unlike the image and video handlers, it runs synchronously on the calling thread, without a
 * coroutine. Checks come first, and any one of them can end the call with a Failure before an
 * intent exists.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

internal class WhatsAppTextContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller) : WhatsAppShareContentHandler<ShareTextContent>(activity, activityResultCaller) {

    override fun share(content: ShareTextContent) {
        val packageName = AppManager.getInstalledPackageName(-3)
        if (packageName.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }
        // Input is rejected only when all three fields are empty; for example, hashtags alone are
        // enough to proceed.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }

        // fullContent merges content, link and hashtags into the single text that is sent.
        val intent = ShareUtils.obtainIntentForTextSharing(content.fullContent()).apply {
            `package` = packageName
        }

        // A successful launch is left to onActivityResult to report, so only a failure to start
        // goes out from here.
        val launchResult = activityResultLauncher.launchSafely(intent)
        if (launchResult is Result.Failure) {
            callback?.onResult(launchResult)
        }
    }

}
