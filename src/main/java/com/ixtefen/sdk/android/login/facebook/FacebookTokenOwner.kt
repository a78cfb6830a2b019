package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner

/** Facebook's own token of the player, while Facebook keeps one. */
internal class FacebookTokenOwner : LoginTokenOwner {
    override val accessToken: String?
        get() = AccessToken.getCurrentAccessToken()?.token
}
