package com.ixtefen.sdk.android.login.facebook

import com.facebook.v_2
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookUnAuthHandler : LoginUnAuthHandler {

    /**
     * This always returns true, whether or not the branch ran.
     */
    override suspend fun unAuthorize(): Boolean {
        if (v_2.F()) {
            com.facebook.login.v_2.j.c().m()
        }
        return true
    }
}
