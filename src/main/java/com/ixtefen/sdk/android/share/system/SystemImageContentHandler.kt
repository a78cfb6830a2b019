/*
 * Shares one image through the system chooser. share runs in the activity's lifecycle scope on
 * Dispatchers.Main.immediate, so it starts at once when already on the main thread and stops if
 * that scope is cancelled. Invalid content, or an image that getImageUri cannot turn into a URI,
 * ends with an INVALID_PARAMETERS failure. Otherwise the URI is attached to the intent with a read
 * grant and the chooser is launched. Success is reported later by the base class launcher
 * callback, and this class reports only a launch failure.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<ShareImageContent>(activity, activityResultCaller) {
    override fun share(content: ShareImageContent) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            when {
                content.isInvalid() -> {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                }

                else -> {
                    // A null URI is treated as invalid input, the same as failing isInvalid.
                    val imageUri = content.getImageUri("image_share")
                    if (imageUri == null) {
                        callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                        return@launch
                    }
                    val intent = ShareUtils.obtainIntentForImageSharing(imageUri)
                    // The platform applies FLAG_GRANT_READ_URI_PERMISSION to URIs in clipData, so
                    // the chosen app can read the image.
                    intent.clipData = ClipData.newRawUri(null, imageUri)
                    intent.setMimeType(imageUri, FileType.IMAGE)
                    // Plain assignment replaces any flags that obtainIntentForImageSharing may
                    // already have set.
                    intent.flags =
                        Intent.FLAG_GRANT_READ_URI_PERMISSION

                    val chooserIntent = createChooser(intent)
                    // launchSafely returns a Result instead of throwing, and only a Failure is
                    // forwarded, because success comes from the launcher callback.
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
