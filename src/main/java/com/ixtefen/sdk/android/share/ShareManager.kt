/*
 * Routes share and friend-invite requests from the held Activity to per-platform handlers from
 * ShareHandlersFactory. Content sharing for type 15 goes straight to a handler, while every other
 * type is passed to ShareProxyActivity. Friend invites and game messages look up a friends handler
 * by type. When no handler is found, the callback receives an UNSUPPORTED_OPERATION failure rather
 * than anything being thrown.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.UnSupportedActivityResultCaller
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.GameRequestParams
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity

class ShareManager internal constructor(private val activity: Activity) {

    private fun shareToTiktok(content: ShareContent, callback: Callback<String>) {
        // Type 15 is passed as a constant, so this lookup always targets that platform. The caller
        // given here does not support activity results, which is why this path skips the proxy
        // activity.
        val handler = ShareHandlersFactory.getShareContentHandler(
            activity,
            UnSupportedActivityResultCaller(),
            15,
            content
        )
        if (handler == null) {
            val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Share Handler not found")
            callback.onResult(Result.Failure(error))
        } else {
            // The callback must be attached before share is called so the handler can deliver its
            // result.
            handler.callback = callback
            handler.share(content)
        }
    }

    fun share(shareType: Int, content: ShareContent, callback: Callback<String>) {
        // 15 is shared directly instead of through the proxy activity
        if (shareType == 15) {
            shareToTiktok(content, callback)
        } else {
            ShareProxyActivity.share(activity, shareType, content, callback)
        }
    }

    fun inviteFriends(shareType: Int, gameRequestParams: GameRequestParams, callback: Callback<String>) {
        val handler = ShareHandlersFactory.getShareToFriendsHandler(activity, shareType)
        if (handler != null) {
            handler.inviteFriends(gameRequestParams, callback)
        } else {
            // This failure carries no cause message, unlike the direct share path.
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }

    fun shareGameMessageToFriends(
        shareType: Int,
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>
    ) {
        val handler = ShareHandlersFactory.getShareToFriendsHandler(activity, shareType)
        if (handler != null) {
            handler.shareGameMessageToFriends(gameRequestParams, friendUidList, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }
}
