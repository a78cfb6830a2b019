/*
 * Sends a link to Messenger through the Facebook SDK's MessageDialog. share checks the link, then
 * checks that MessageDialog can show ShareLinkContent, then wraps the link in ShareLinkContent and
 * launches it through a launcher created once per handler. Each failure goes to the inherited
 * callback, and a null callback ends the call silently.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent

internal class MessengerTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : FacebookShareContentHandler<MessengerShareTextContent>(activity, activityResultCaller) {

    private val shareLauncher = createMessengerLauncher()

    override fun share(content: MessengerShareTextContent) {
        val callback = callback ?: return

        val link = content.link
        // Only a zero-length link is rejected here; any other string, including one made of
        // spaces, goes on to Uri.parse.
        if (link.isEmpty()) {
            val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Check if message share content is supported
        if (!MessageDialog.canShow(ShareLinkContent::class.java)) {
            val error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Build share content
        val shareContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(link))
            .build()

        // Show share messenger dialog
        shareLauncher.launch(shareContent)
    }
}
