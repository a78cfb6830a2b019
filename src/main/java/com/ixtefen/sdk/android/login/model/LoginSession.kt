package com.ixtefen.sdk.android.login.model

/**
 * One login and its token; it starts TOKEN_AVAILABLE when a stored token is reused.
 */
class LoginSession(var token: AuthToken?) {

    var status: LoginSessionStatus =
        if (token != null) LoginSessionStatus.TOKEN_AVAILABLE else LoginSessionStatus.CREATED

    fun invalid() {
        token = null
        status = LoginSessionStatus.CLOSED
    }

    fun matchToken(platform: Int): Boolean = token?.loginPlatform == platform
}
