/*
 * Shares text, images and videos through the LINE app with an ACTION_SEND intent started in LINE's
 * package. The base class checks that LINE is installed, then, in a coroutine on the activity's
 * lifecycle scope, asks the subclass for an intent. Each subclass makes a text or stream intent
 * through ShareUtils, or gives null when its content yields none. Every path ends in one callback
 * report: not installed, invalid parameters, or the started activity's result.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shares through the LINE app's share intent. The app must be installed; content that gives no
 * intent is refused as invalid.
 */
internal abstract class LineShareContentHandler<T : ShareContent>(private val activity: Activity) :
    ShareContentHandler<T>(activity) {

    override fun share(content: T) {
        // 6 is the LINE platform type
        if (!AppManager.isInstalled(6)) {
            // The check comes before the coroutine, so a missing app is reported at once and no
            // intent is built.
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }
        // buildIntent suspends, so it runs in a coroutine; Main.immediate starts it at once,
        // without a dispatch, when share is already called on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val intent = buildIntent(content)
            if (intent == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            // Pinning the package sends the intent to LINE directly rather than to a chooser.
            intent.setPackage(AppManager.getInstalledPackageName(6))
            callback?.onResult(activity.startActivityWithResult(intent))
        }
    }

    protected abstract suspend fun buildIntent(content: T): Intent?
}

internal class LineTextContentHandler(activity: Activity) : LineShareContentHandler<ShareTextContent>(activity) {
    /**
     * Text that is empty after joining gives null and so an invalid-parameters report; content
     * "hi" with hashtag "#a" gives "hi #a".
     */
    override suspend fun buildIntent(content: ShareTextContent) =
        content.fullContent().takeIf { it.isNotEmpty() }?.let(ShareUtils::obtainIntentForTextSharing)
}

internal class LineImageContentHandler(activity: Activity) : LineShareContentHandler<ShareImageContent>(activity) {
    override suspend fun buildIntent(content: ShareImageContent) =
        content.getImageUri("line_share_image")?.let(ShareUtils::obtainIntentForImageSharing)
}

internal class LineVideoContentHandler(activity: Activity) : LineShareContentHandler<ShareVideoContent>(activity) {
    override suspend fun buildIntent(content: ShareVideoContent) =
        content.getVideoUri("line_share_video")?.let(ShareUtils::obtainIntentForVideoSharing)
}
