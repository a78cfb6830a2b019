/*
 * Logs out of Facebook only when the Facebook SDK is initialized, and returns true whether or not
 * a logout happened.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookUnAuthHandler : LoginUnAuthHandler {

    override suspend fun unAuthorize(): Boolean {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
        return true
    }
}
