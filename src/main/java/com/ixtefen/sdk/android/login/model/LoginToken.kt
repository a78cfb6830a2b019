package com.ixtefen.sdk.android.login.model

/**
 * A login's token as the game sees it.
 */
interface LoginToken {
    val loginPlatform: Int
    val accessToken: String
    val openId: String?

    /** The platform the account was made on. */
    val primaryPlatform: Int

    fun isValid(): Boolean
}
