/*
 * Gets each session status change; error defaults to null when none is given.
 */
package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

interface OnLoginListener {
    fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError? = null)
}
