/*
 * Shares text and a link to Twitter, rejecting empty content before building the Twitter intent
 * and forwarding the launch result to the callback.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent

internal class TwitterTextContentHandler(private val activity: Activity) :
    TwitterShareContentHandler<TwitterShareTextContent>(activity) {

    override suspend fun startTwitter(content: TwitterShareTextContent) {
        val shareText = content.text
        // Fails only when all three are empty, so a link alone passes; the failure returns before
        // any intent is built.
        if (shareText.content.isEmpty() && shareText.link.isEmpty() && shareText.hashtags.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val intent = TwitterIntent.Builder().text(content.text.content)
            .url(content.text.link)
            .build()
        callback?.onResult(activity.startActivityWithResult(intent))
    }

}
