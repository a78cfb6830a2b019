/*
 * Refreshes a session's AuthToken and reports the new token or a failure through the callback;
 * callers may pass a lambda.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession

fun interface LoginTokenRefresher {
    fun refreshToken(session: LoginSession, loginParams: LoginParams, callback: Callback<AuthToken>)
}
