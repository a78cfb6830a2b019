/*
 * Shares text to the Instagram app. Unlike the image and story handlers, it runs directly on the
 * calling thread without a coroutine, so every check and the launch happen before share returns.
 * It needs the app to be installed and at least one of content, link or hashtags to be non-empty.
 * It then sends the combined text from fullContent through the base class launcher.
 */
package com.ixtefen.sdk.android.share.instagram.handler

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

class InstagramTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsInstagramShareContentHandler<ShareTextContent>(
    activity = activity,
    activityResultCaller = activityResultCaller,
) {

    override fun share(content: ShareTextContent) {
        val appPackage = AppManager.getInstalledPackageName(-5)
        if (!appPackage.isNotEmpty()) {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }

        // Rejected only when all three are empty. For example, a link alone with empty content and
        // hashtags still passes.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }

        val result = activityResultLauncher.launchSafely(
            ShareUtils.obtainIntentForTextSharing(content.fullContent()).apply {
                setPackage(appPackage)
                setFacebookAppId()
            }
        )
        // Only launch failures are reported here; success arrives through the base class when the
        // launched activity returns.
        if (result is Result.Failure) {
            callback?.onResult(result)
        }
    }
}
