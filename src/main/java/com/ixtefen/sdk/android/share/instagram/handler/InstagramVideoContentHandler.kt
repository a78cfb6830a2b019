/*
 * Shares a video by launching an explicit share intent for the package that AppManager reports for
 * platform type -5, using the base class's activity result launcher. The work runs in a coroutine
 * on the activity's lifecycle scope. The checks run in order: app installed, content valid, URI
 * available. The first one that fails reports a Failure to callback and stops before anything is
 * launched. Only a failed launch is reported from this method.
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
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InstagramVideoContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsInstagramShareContentHandler<ShareVideoContent>(activity, activityResultCaller) {

    override fun share(content: ShareVideoContent) {
        // Main.immediate runs the block at once when already on the main thread, instead of
        // posting it for later.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val packageName = AppManager.getInstalledPackageName(-5)
            // An empty package name is taken to mean the app is not installed, which is checked
            // before the content itself.
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            if (content.isInvalid()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // A null URI from getVideoUri is reported as invalid parameters, the same error as
            // invalid content.
            val contentUri =
                content.getVideoUri("ig_share_video") ?: run {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }

            // grant read permission to ig
            activity.grantUriPermission(
                "com.instagram.android",
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            // setPackage makes the intent explicit, so it goes only to the installed package found
            // above.
            val intent = ShareUtils.obtainIntentForVideoSharing(contentUri).apply {
                setPackage(packageName)
            }
            intent.setFacebookAppId()

            // launchSafely returns a Result, and only a Failure is forwarded here.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
