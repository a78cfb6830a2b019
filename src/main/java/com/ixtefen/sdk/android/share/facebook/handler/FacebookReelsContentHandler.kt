/*
 * Shares a video to Facebook Reels by sending an intent with a custom action rather than using a
 * share dialog. share checks that the app for platform type 3 is installed. It then resolves the
 * video and the optional sticker to URIs on the activity's lifecycle scope, and starts the intent
 * through a launcher registered at construction. The handler is its own ActivityResultCallback, so
 * the started activity's result comes back to onActivityResult.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.exts.setFacebookAppId
import com.ixtefen.sdk.android.share.facebook.exts.setStickerUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Facebook reels Content Handler that post reels video to Facebook.
 */
class FacebookReelsContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<FacebookShareReelsContent>(activity), ActivityResultCallback<ActivityResult> {

    /**
     * Registering in the constructor means the handler must be built before the caller reaches
     * STARTED, as the Activity Result API requires.
     */
    internal val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    /**
     * The result code and data are not inspected; every returned result is reported as
     * Result.SUCCESS.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(Result.SUCCESS)
    }

    override fun share(content: FacebookShareReelsContent) {
        val callback = callback ?: return

        // Checked before any URI work, so a missing app fails without touching the content.
        if (!AppManager.isInstalled(3)) {
            callback.onResult(
                Result.Failure(
                    CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
                )
            )
            return
        }

        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            // A missing or unresolvable video is the only content error; the sticker is optional.
            val videoUri = content.video.getVideoUri("fb_reels_video")
            if (videoUri == null) {
                callback.onResult(
                    Result.Failure(
                        CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                    )
                )
                return@launch
            }

            val intent = Intent(INTENT_ACTION)
            intent.setFacebookAppId()
            intent.setDataAndFileType(videoUri, FileType.VIDEO)
            // A null sticker or unresolved sticker URI passes null to setStickerUri, which then
            // adds no sticker extra.
            val image = content.sticker?.getImageUri("fb_reels_sticker")
            intent.setStickerUri(image)

            // launchSafely returns a Result instead of throwing. Only a failure is reported here,
            // because success is reported later by onActivityResult.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                callback.onResult(result)
            }
        }
    }

    companion object {
        private const val INTENT_ACTION =
            "com.facebook.reels.SHARE_TO_REEL"
    }
}
