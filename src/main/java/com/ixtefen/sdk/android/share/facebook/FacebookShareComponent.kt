/*
 * Plugs Facebook sharing into the share framework. It is registered as a ShareComponent through
 * AutoService and claims platform type 3. It maps each content model to a handler that performs
 * the share. initializePlatform points the Facebook SDK's background work at the SDK's default
 * thread pool. match pushes the configured Graph API version and debug flag into FacebookSdk
 * whenever this component matches a platform type. Each call builds a new handler from the
 * activity and ActivityResultCaller it is given, so this class keeps no per-share state.
 */
package com.ixtefen.sdk.android.share.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.facebook.handler.FacebookImageContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookReelsContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookShareToFriendsHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookStoryContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookTextContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookVideoContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.MessengerTextContentHandler
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.google.auto.service.AutoService

/**
 * Facebook share component
 */
@AutoService(ShareComponent::class)
class FacebookShareComponent : ShareComponent() {

    /**
     * Picks the handler from the runtime type of content alone; platformType is not read here, and
     * any content type not listed yields null.
     */
    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Branches are tested top to bottom, so an object that is an instance of several listed
        // types gets the handler of the first one.
        return when (content) {
            is ShareTextContent -> FacebookTextContentHandler(activity, activityResultCaller)

            is FacebookShareImageContent ->
                FacebookImageContentHandler(activity, activityResultCaller)

            is FacebookShareVideoContent ->
                FacebookVideoContentHandler(activity, activityResultCaller)

            is FacebookShareStoryContent ->
                FacebookStoryContentHandler(activity, activityResultCaller)

            is MessengerShareTextContent ->
                MessengerTextContentHandler(activity, activityResultCaller)

            is FacebookShareReelsContent ->
                FacebookReelsContentHandler(activity, activityResultCaller)

            else -> null
        }
    }

    /**
     * A new handler is built on every call and bound to the given activity.
     */
    override fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler {
        return FacebookShareToFriendsHandler(activity)
    }

    /**
     * Declares the single platform type this component answers to.
     */
    override val supportPlatformTypes: IntArray = intArrayOf(3)

    override fun initializePlatform(context: Context) {
        // Makes the Facebook SDK run its background tasks on the shared default pool instead of
        // its own executor.
        FacebookSdk.setExecutor(MSDKThreadPools.default)
    }

    /**
     * SDK settings are applied only when the base match succeeds, so matching another platform
     * leaves FacebookSdk untouched. They are re-read from MSDK.configs on each successful match,
     * so config changes take effect on the next one.
     */
    override fun match(platformType: Int): Boolean {
        val result = super.match(platformType)
        if (result) {
            FacebookSdk.setGraphApiVersion(MSDK.configs.facebookGraphApiVersion)
            FacebookSdk.setIsDebugEnabled(MSDK.configs.enableDebug)
        }
        return result
    }
}
