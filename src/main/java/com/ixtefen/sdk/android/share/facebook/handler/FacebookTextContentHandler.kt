/*
 * Shares text to Facebook as a link post once the base class's login succeeds, using a ShareDialog
 * launcher created at construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.exts.withUrlScheme
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareTextContent

internal class FacebookTextContentHandler(
  activity: Activity,
  activityResultCaller: ActivityResultCaller,
) : FacebookShareContentHandler<ShareTextContent>(activity, activityResultCaller) {

  private val shareLauncher = createShareLauncher()

  override fun onLoginSuccess(content: ShareTextContent) {
    val callback = callback
    if (callback == null) return

    // Rejected only when all three are empty; any one of text, link or hashtags is enough to
    // proceed.
    if (content.content.isEmpty()
      && content.link.isEmpty()
      && content.hashtags.isEmpty()
    ) {
      callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
      return
    }

    // canShow is checked before the content is built, so an unavailable dialog reports
    // UNSUPPORTED_OPERATION instead of launching.
    if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
      callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
      return
    }

    // Only the first hashtag is used: hashtags ["a", "b"] passes just "a" to buildHashtag, and an
    // empty list passes null.
    val shareLinkContent = ShareLinkContent.Builder()
      .setContentUrl(Uri.parse(content.link.withUrlScheme()))
      .setQuote(content.content)
      .setShareHashtag(buildHashtag(content.hashtags.firstOrNull()))
      .build()

    shareLauncher.launch(shareLinkContent)
  }
}
