/*
 * Shares an image, with optional text and link, to Twitter. The image is resolved to a Uri under a
 * fixed file name and combined with the text into a Twitter intent. The activity's launch result
 * is then passed to the callback.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import android.net.Uri
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent

internal class TwitterImageContentHandler(private val activity: Activity) :
    TwitterShareContentHandler<TwitterShareImageContent>(activity) {

    companion object {
        private const val IMAGE_FILE_NAME = "twitter_share_image"
    }

    /**
     * Runs from the base class's coroutine after the install check. A Uri that cannot be resolved
     * ends the share with an INVALID_PARAMETERS failure before any intent is built.
     */
    override suspend fun startTwitter(content: TwitterShareImageContent) {
        val imageUri: Uri = content.image.getImageUri(IMAGE_FILE_NAME) ?: run {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        // With no text object, both the content and the link fall back to empty strings.
        val text = content.text?.text
        val intent =
            TwitterIntent.Builder().text(text?.content ?: "").image(imageUri)
                .url(text?.link ?: "")
                .build()
        callback?.onResult(activity.startActivityWithResult(intent))
    }

}
