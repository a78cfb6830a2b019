package com.ixtefen.sdk.android.login.google

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner

/** Google's id token of the last signed-in account. */
internal class GoogleTokenOwner : LoginTokenOwner {
    override val accessToken: String?
        get() = GoogleSignIn.getLastSignedInAccount(MSDK.application)?.idToken
}
