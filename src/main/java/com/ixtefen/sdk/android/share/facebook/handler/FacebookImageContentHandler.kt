/*
 * Shares one or more images to Facebook through the ShareDialog once the base handler reports a
 * successful login. It first checks that the dialog can show photo content. Then, on the
 * activity's lifecycle coroutine scope, it turns each image into a URI and then a Bitmap. It hands
 * a SharePhotoContent with the optional hashtag to the launcher created when the handler is built.
 * Problems found before the launch are reported straight to callback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.coroutineScope
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import com.ixtefen.sdk.android.utils.UriUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Facebook image content handler.
 */
internal class FacebookImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<FacebookShareImageContent>(activity, activityResultCaller) {

    /**
     * Created once per handler and reused for every launch below.
     */
    internal val shareLauncher = createShareLauncher()

    override fun onLoginSuccess(content: FacebookShareImageContent) {
        // Without a callback there is nowhere to report the outcome, so nothing is shared.
        val callback = callback ?: return
        if (!ShareDialog.canShow(SharePhotoContent::class.java)) {
            callback.onResult(
                Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)
                )
            )
            return
        }

        // Main.immediate runs at once when already on the main thread. The coroutine is tied to
        // the activity's lifecycle, so the work stops if the activity is destroyed.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            // Each image gets an index-based name, for example the second becomes
            // "facebook_share_image1". Images whose URI or bitmap cannot be produced are silently
            // dropped, and the share goes on with the rest.
            val photos = content.images
                .withIndex()
                .mapNotNull { (index, imageContent) ->
                    imageContent.getImageUri("facebook_share_image$index")
                        ?.let { uri -> UriUtils.imageUriToBitmap(uri) }
                        ?.let { bitmap ->
                            SharePhoto.Builder().setBitmap(bitmap).build()
                        }
                }

            // Reached only when no image could be converted, including an empty image list.
            if (photos.isEmpty()) {
                callback.onResult(
                    Result.Failure(
                        CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                    )
                )
                return@launch
            }

            val shareContent = SharePhotoContent.Builder()
                .setPhotos(photos)
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()

            shareLauncher.launch(shareContent)
        }
    }
}
