/*
 * Registers Instagram sharing as a ShareComponent and maps each kind of share content to the
 * matching Instagram handler, or to null when the content kind is not supported.
 */
package com.ixtefen.sdk.android.share.instagram

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.instagram.handler.InstagramImageContentHandler
import com.ixtefen.sdk.android.share.instagram.handler.InstagramStoryContentHandler
import com.ixtefen.sdk.android.share.instagram.handler.InstagramTextContentHandler
import com.ixtefen.sdk.android.share.instagram.handler.InstagramVideoContentHandler
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.google.auto.service.AutoService

/**
 * AutoService generates the service registration entry, so the component can be loaded through
 * ServiceLoader without being referenced directly.
 */
@AutoService(ShareComponent::class)
internal class InstagramShareComponent : ShareComponent() {

    // Platform type handled by this component
    override val supportPlatformTypes: IntArray = intArrayOf(-5)

    /**
     * platformType is not used when choosing the handler; the choice depends only on the runtime
     * type of content, and every handler gets both the activity and the ActivityResultCaller.
     */
    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Order matters: InstagramShareStoryContent is checked first, so a story that also extends
        // one of the generic content types still gets the story handler; any other content returns
        // null, letting ShareHandlersFactory try the next component.
        return when (content) {
            is InstagramShareStoryContent -> InstagramStoryContentHandler(
                activity,
                activityResultCaller
            )
            is ShareVideoContent -> InstagramVideoContentHandler(activity, activityResultCaller)
            is ShareImageContent -> InstagramImageContentHandler(activity, activityResultCaller)
            is ShareTextContent -> InstagramTextContentHandler(activity, activityResultCaller)
            else -> null
        }
    }

}
