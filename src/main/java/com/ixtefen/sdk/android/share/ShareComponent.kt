/*
 * Defines the platform-specific share entry points: a subclass returns a content handler for a
 * platform type and content, or null when unsupported, while the friends handler is null unless
 * overridden.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.BasePlatformComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class ShareComponent : BasePlatformComponent() {

    abstract fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>?

    open fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler? = null
}
