/*
 * Fixed MSDKError values for login failures, coded 3001 to 3011 in declaration order; @JvmField
 * lets Java read each one as a static field. Other files use them as fallbacks, such as
 * LOGIN_FAILED when a session closes with an error it does not name.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.model.MSDKError

/** Login errors */
public object LoginError {
    @JvmField
    public val LOGIN_FAILED: MSDKError = MSDKError(3001, "Login failed")

    /**
     * BindingTokenListener gives this when a token is announced but none is stored.
     */
    @JvmField
    public val INVALID_TOKEN: MSDKError = MSDKError(3002, "The token is invalid")

    @JvmField
    public val INVALID_LOGIN_STATUS: MSDKError = MSDKError(3003, "The login status is invalid")

    @JvmField
    public val ACCESS_TOKEN_EXCHANGE_FAILED: MSDKError = MSDKError(3004, "The access token exchange failed")

    @JvmField
    public val ACCESS_TOKEN_INVALID_GRANT: MSDKError = MSDKError(3005, "The grant is invalid")

    @JvmField
    public val ACCESS_TOKEN_EXPIRED: MSDKError = MSDKError(3006, "The access token expired")

    @JvmField
    public val REFRESH_TOKEN_FAILED: MSDKError = MSDKError(3007, "The token refresh failed")

    @JvmField
    public val ACCOUNT_SWAPPED: MSDKError = MSDKError(3008, "The account was swapped")

    @JvmField
    public val ACCOUNT_NOT_SWAPPED: MSDKError = MSDKError(3009, "The account was not swapped")

    @JvmField
    public val USER_BANNED: MSDKError = MSDKError(3010, "The user is banned")

    @JvmField
    public val GUEST_LOGIN_FAILED: MSDKError = MSDKError(3011, "Guest login failed")
}
