package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Logs the player in on [platformType] when a web page asks, as the game's own login does; the
 * game hears of it as of any login.
 */
internal class DefaultSecondaryLoginAuthHandler(
    private val activity: Activity,
    override val platformType: Int,
) : SecondaryLoginAuthHandler {

    override fun authorize(loginParams: LoginParams) {
        AccountManager(activity).login(loginParams, object : OnLoginListener {
            override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                Logger.i("secondary login on $platformType: $status ${error ?: ""}")
            }
        })
    }
}
