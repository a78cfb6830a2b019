package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.GameRequestParams

/**
 * Sends game requests to the player's friends on a platform.
 */
interface ShareToFriendsHandler {
    /** Lets the player pick the friends to invite. */
    fun inviteFriends(params: GameRequestParams, callback: Callback<String>)

    /** Sends the request to the friends in [friendUidList]. */
    fun shareGameMessageToFriends(params: GameRequestParams, friendUidList: List<String>, callback: Callback<String>)
}
