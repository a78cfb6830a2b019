/*
 * Supplies share handlers for platform type 6 and picks a handler by the kind of content. Text,
 * image and video content each get their own handler built from the activity alone. Any other
 * content yields null.
 */
package com.ixtefen.sdk.android.share.line

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineImageContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineTextContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineVideoContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.google.auto.service.AutoService

/**
 * AutoService generates the service registration, so ServiceLoader can discover this component.
 */
@AutoService(ShareComponent::class)
class LineShareComponent : ShareComponent() {

    override val supportPlatformTypes = intArrayOf(6)

    /**
     * platformType and activityResultCaller are ignored, so the result depends only on the
     * content's runtime type.
     */
    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // don't honor the platformType, create a handler based on content type
        return when (content) {
            is ShareTextContent -> LineTextContentHandler(activity)
            is ShareImageContent -> LineImageContentHandler(activity)
            is ShareVideoContent -> LineVideoContentHandler(activity)
            else -> null
        }
    }
}
