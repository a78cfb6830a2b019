/*
 * Picks a share handler for a platform type by asking each ShareComponent registered for that type
 * in turn and returning the first non-null handler it builds, or null when none applies.
 */
package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.model.ShareContent

internal object ShareHandlersFactory {


    /**
     * The unchecked cast is needed because components return ShareContentHandler<*>; it relies on
     * a component building a handler only for the content type it was given.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ShareContent> getShareContentHandler(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        platformType: Int,
        content: T
    ): ShareContentHandler<T>? {
        return PlatformComponentManager.getComponents(platformType, ShareComponent::class).firstNotNullOfOrNull {
            it.buildShareContentHandler(
                platformType = platformType,
                content = content,
                activity = activity,
                activityResultCaller = activityResultCaller
            )
        } as ShareContentHandler<T>?
    }

    fun getShareToFriendsHandler(
        activity: Activity,
        platformType: Int
    ): ShareToFriendsHandler? {
        return PlatformComponentManager.getComponents(platformType, ShareComponent::class).firstNotNullOfOrNull {
            it.buildShareToFriendsHandler(activity)
        }
    }

}
