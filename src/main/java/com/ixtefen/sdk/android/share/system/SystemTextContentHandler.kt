/*
 * Shares text through the system chooser, optionally with a title and preview image. share checks
 * that the text is not empty, builds a text-sharing intent and, when a preview title is set, adds
 * it with a preview image URI as clip data. It then launches the chooser and forwards only a
 * launch failure, because success comes from the base class launcher callback.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemTextContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) :
    AbsShareSheetContentHandler<SystemShareTextContent>(activity, activityResultCaller) {

    /**
     * This is a suspend function because resolving the image URI may suspend. A missing or invalid
     * image, or a null URI, just leaves the intent without clip data and does not fail the share.
     */
    private suspend fun setupPreviewImage(intent: Intent, content: SystemShareTextContent) {
        val previewImage = content.previewImage
        if (previewImage == null || previewImage.isInvalid()) {
            return
        }
        previewImage.getImageUri("share_text_preview_image")?.let {
            intent.clipData = ClipData.newRawUri(null, it)
        }
    }

    override fun share(content: SystemShareTextContent) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Empty text is rejected before any intent is built.
            if (content.sharingContent.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val intent = ShareUtils.obtainIntentForTextSharing(content.sharingContent).apply {
                // The read grant covers the preview image URI placed in clipData, so the chooser
                // can display it.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // The preview image is attached only together with a non-empty title, so an image
            // given with an empty title is dropped.
            if (content.previewTitle.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_TITLE, content.previewTitle)
                setupPreviewImage(intent, content)
            }

            // Only a launch Failure is forwarded, and success arrives through
            // activityResultLauncher's callback.
            createChooser(intent).let {
                activityResultLauncher.launchSafely(it).let { result ->
                    if (result is Result.Failure) {
                        callback?.onResult(result)
                    }
                }
            }
        }
    }
}
