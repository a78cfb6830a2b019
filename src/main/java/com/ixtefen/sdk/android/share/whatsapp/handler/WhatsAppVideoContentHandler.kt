/*
 * Shares a video to the app found for platform type -3, mirroring the image handler step for step.
 * It checks the install, validates the video, resolves a URI, builds the intent, optionally
 * attaches text and launches. Each check that fails reports INVALID_PARAMETERS or
 * APP_NOT_INSTALLED and stops the coroutine, so no intent is sent. The final result arrives later
 * through the inherited onActivityResult.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareVideoContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WhatsAppVideoContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller) : WhatsAppShareContentHandler<WhatsAppShareVideoContent>(activity, activityResultCaller) {

    override fun share(content: WhatsAppShareVideoContent) {
        // With the immediate main dispatcher, a caller already on the main thread sees the checks
        // run before share returns.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val packageName = AppManager.getInstalledPackageName(-3)
            // The install check comes before validation, so a missing app is reported even when
            // the video is also invalid.
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            if (content.video.isInvalid()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // A video that passes isInvalid can still fail to produce a URI, and that case is
            // reported as INVALID_PARAMETERS too.
            val videoUri =
                content.video.getVideoUri("whatsapp_share_video") ?: kotlin.run {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }
            // The MIME type is set from the URI using FileType.VIDEO, and the package restriction
            // keeps other apps from receiving the intent.
            val intent = ShareUtils.obtainIntentForVideoSharing(videoUri).apply {
                `package` = packageName
                setMimeType(videoUri, FileType.VIDEO)
            }
            // only put text content if provided
            content.text?.let {
                // Text goes out with the video when any field has content; for example, a link
                // alone adds EXTRA_TEXT.
                if (it.content.isNotEmpty() || it.link.isNotEmpty() || it.hashtags.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it.fullContent())
                }
            }

            // On success, nothing is sent to the callback until the launched activity returns.
            val launchResult = activityResultLauncher.launchSafely(intent)
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }
}
