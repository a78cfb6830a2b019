/*
 * Shares a video, with optional text and link, to Twitter. The video is resolved to a Uri under a
 * fixed file name and combined with the text into a Twitter intent. The launch result then goes to
 * the callback.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import android.net.Uri
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent

internal class TwitterVideoContentHandler(private val activity: Activity) :
    TwitterShareContentHandler<TwitterShareVideoContent>(activity) {

    companion object {
        private const val VIDEO_FILE_NAME = "twitter_share_video"
    }

    override suspend fun startTwitter(content: TwitterShareVideoContent) {
        // A video that cannot be resolved to a Uri yields INVALID_PARAMETERS, and the method
        // returns early without launching anything.
        val videoUri: Uri = content.video.getVideoUri(VIDEO_FILE_NAME) ?: run {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        // When the text object is absent, the content and the link fall back to empty strings in
        // the intent.
        val text = content.text?.text
        val intent =
            TwitterIntent.Builder().text(text?.content ?: "").video(videoUri)
                .url(text?.link ?: "")
                .build()
        callback?.onResult(activity.startActivityWithResult(intent))
    }

}
