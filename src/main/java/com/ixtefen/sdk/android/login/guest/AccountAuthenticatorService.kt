package com.ixtefen.sdk.android.login.guest

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Hands Android the authenticator of the guest account type.
 */
class AccountAuthenticatorService : Service() {

    private val authenticator by lazy { AccountAuthenticator(this) }

    override fun onBind(intent: Intent): IBinder = authenticator.iBinder
}
