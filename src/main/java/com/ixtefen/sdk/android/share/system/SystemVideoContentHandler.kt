/*
 * Shares one video through the system chooser, following the same steps as the image handler.
 * share runs on Dispatchers.Main.immediate in the activity's lifecycle scope. Invalid content or
 * an unresolvable video URI ends with INVALID_PARAMETERS, and otherwise the chooser is launched.
 * Unlike the image handler, no clip data is set, so the read grant applies only to whatever URI
 * obtainIntentForVideoSharing places in the intent.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<ShareVideoContent>(activity, activityResultCaller) {

    override fun share(content: ShareVideoContent) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            when {
                content.isInvalid() -> {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                }

                else -> {
                    // A null URI is treated as invalid input, the same as failing isInvalid.
                    val videoUri = content.getVideoUri("share_video")
                    if (videoUri == null) {
                        callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                        return@launch
                    }
                    val intent = ShareUtils.obtainIntentForVideoSharing(videoUri)
                    // The MIME type is set from the URI with FileType.VIDEO.
                    intent.setMimeType(videoUri, FileType.VIDEO)
                    // Plain assignment replaces any flags the intent already had.
                    intent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION

                    val chooserIntent = createChooser(intent)
                    // launchSafely returns a Result instead of throwing, and only a Failure is
                    // forwarded, because SUCCESS comes from the base class launcher callback.
                    activityResultLauncher.launchSafely(chooserIntent).let {
                        if (it is Result.Failure) {
                            callback?.onResult(it)
                        }
                    }
                }
            }
        }
    }

}
