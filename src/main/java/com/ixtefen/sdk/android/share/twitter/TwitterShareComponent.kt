/*
 * Plugs Twitter sharing into the generic share component system. The class is registered as a
 * ShareComponent, advertises one platform type and maps each Twitter content model to a handler
 * that builds and launches the share intent. The platform type and ActivityResultCaller are
 * accepted but not used when choosing or building a handler.
 */
package com.ixtefen.sdk.android.share.twitter

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.twitter.handler.TwitterImageContentHandler
import com.ixtefen.sdk.android.share.twitter.handler.TwitterTextContentHandler
import com.ixtefen.sdk.android.share.twitter.handler.TwitterVideoContentHandler
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent
import com.google.auto.service.AutoService

/**
 * AutoService generates the ServiceLoader registration for ShareComponent, so this internal class
 * can be found without being referenced directly.
 */
@AutoService(ShareComponent::class)
internal class TwitterShareComponent : ShareComponent() {

    // 11 is the Twitter platform type
    override val supportPlatformTypes = intArrayOf(11)

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Dispatch is by the content's runtime type; any other ShareContent yields null, so no
        // handler is produced for it.
        return when (content) {
            is TwitterShareTextContent -> TwitterTextContentHandler(activity)
            is TwitterShareImageContent -> TwitterImageContentHandler(activity)
            is TwitterShareVideoContent -> TwitterVideoContentHandler(activity)
            else -> null
        }
    }

}
