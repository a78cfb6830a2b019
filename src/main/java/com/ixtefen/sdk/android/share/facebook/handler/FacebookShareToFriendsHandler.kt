/*
 * Builds a Facebook game request from GameRequestParams and hands it to
 * FacebookFriendsProxyActivity, which shows the request dialog and answers the callback. Both
 * public methods end in start: inviting passes no recipients, so the player picks them in the
 * dialog, while sharing passes the given friend ids.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.facebook.ui.FacebookFriendsProxyActivity
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.GameRequestParams

/**
 * Game requests through Facebook's request dialog. A request about an object is sent as a gift.
 */
internal class FacebookShareToFriendsHandler(private val activity: Activity) : ShareToFriendsHandler {

    override fun inviteFriends(params: GameRequestParams, callback: Callback<String>) {
        start(params, emptyList(), callback)
    }

    override fun shareGameMessageToFriends(params: GameRequestParams, friendUidList: List<String>, callback: Callback<String>) {
        start(params, friendUidList, callback)
    }

    private fun start(params: GameRequestParams, recipients: List<String>, callback: Callback<String>) {
        val content = GameRequestContent.Builder()
            .setTitle(params.title)
            .setMessage(params.message)
            .setRecipients(recipients)
            .apply {
                // An empty objectId leaves both object and action type unset, giving a plain
                // request rather than a SEND of an object.
                if (params.objectId.isNotEmpty()) {
                    setObjectId(params.objectId)
                    setActionType(GameRequestContent.ActionType.SEND)
                }
            }
            .build()
        FacebookFriendsProxyActivity.start(activity, content, callback)
    }
}
