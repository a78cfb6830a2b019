package com.ixtefen.sdk.android.login.handler

/**
 * Holds a platform's own access token.
 */
interface LoginTokenOwner {
    val accessToken: String?
}
