package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType

object LoginConstants {
    /** Where login pages send the player back with the authorization code. */
    const val REDIRECT_URL = "msdk://auth"

    /** The OAuth server's login page. */
    val WEB_AUTH_URL: String
        get() = ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl() + "oauth/login"
}
