/*
 * Shares one image to the Instagram app. The work runs in the activity's lifecycle scope on the
 * main dispatcher. It checks that the app is installed and the content is valid, resolves a
 * content URI, grants Instagram read access to it, and then launches the image-sharing intent
 * through the base class launcher. A failure at any step goes straight to the callback. Success is
 * reported later by the base class when the launched activity returns.
 */
package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InstagramImageContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsInstagramShareContentHandler<ShareImageContent>(
    activity = activity,
    activityResultCaller = activityResultCaller,
) {

    override fun share(content: ShareImageContent) {
        // Main.immediate runs the block at once when share is called on the main thread, so the
        // checks before the first suspension happen before share returns.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val appPackage = AppManager.getInstalledPackageName(-5)
            if (!appPackage.isNotEmpty()) {
                // An empty package name is treated as not installed; each failing check reports
                // exactly one Failure and stops the block.
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            if (content.isInvalid()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // A URI that cannot be resolved counts as invalid parameters, so no intent is launched
            // without a stream.
            val uri = content.getImageUri("ig_share_image") ?: run {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // The grant is given before the launch so Instagram can read the URI. It targets the
            // fixed Instagram package, not appPackage.
            activity.grantUriPermission(
                "com.instagram.android",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            val result = activityResultLauncher.launchSafely(
                ShareUtils.obtainIntentForImageSharing(uri = uri).apply {
                    setPackage(appPackage)
                    setFacebookAppId()
                }
            )
            // Only launch failures are reported here, because success already comes from
            // onActivityResult; reporting both would call the callback twice.
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
