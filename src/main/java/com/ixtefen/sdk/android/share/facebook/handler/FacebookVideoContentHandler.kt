/*
 * Shares a local video to the Facebook wall through the Facebook SDK's ShareDialog, and reports
 * each early failure to the inherited callback as a Result.Failure. share calls the base-class
 * flow only when AppManager.isInstalled(3) is true. onLoginSuccess then checks dialog support,
 * resolves the video to a Uri inside an activity-lifecycle coroutine, builds a ShareVideoContent
 * with the optional hashtag and launches it through shareLauncher. When callback is null, every
 * failure path returns without reporting anything.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.coroutineScope
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : FacebookShareContentHandler<FacebookShareVideoContent>(activity, activityResultCaller) {

    /**
     * Created once, while the handler's property initializers run, so every share call on this
     * handler uses the same launcher.
     */
    private val shareLauncher = createShareLauncher()

    override fun onLoginSuccess(content: FacebookShareVideoContent) {
        val callback = callback ?: return

        // Check if share video content is supported
        if (!ShareDialog.canShow(ShareVideoContent::class.java)) {
            val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Main.immediate runs the block at once when already on the main thread. The lifecycle
        // scope cancels the coroutine, and any launch still pending, once the activity's lifecycle
        // is destroyed.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val videoUri = content.video.getVideoUri("fb_wall_video")

            // A video that cannot be resolved to a Uri ends as INVALID_PARAMETERS, and no dialog
            // is shown.
            if (videoUri == null) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback.onResult(Result.Failure(error))
                return@launch
            }

            val video = ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build()

            val shareContent = ShareVideoContent.Builder()
                .setVideo(video)
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()

            // Show share dialog
            shareLauncher.launch(shareContent)
        }
    }

    override fun share(content: FacebookShareVideoContent) {
        // Check the target app is installed or not
        if (AppManager.isInstalled(3)) {
            super.share(content)
        } else {
            val callback = callback ?: return
            val error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
        }
    }
}
