/*
 * Maps Facebook's three login outcomes onto one SDK Callback: success passes the access token on,
 * cancel becomes USER_CANCELLED, and an exception becomes LOGIN_FAILED joined with that exception
 * through withCause.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError

/**
 * Hands Facebook's login outcome on as the SDK's result.
 */
internal class FacebookCallbackAdapter(private val callback: Callback<AccessToken>) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // Only the access token goes on; the permission sets that LoginResult also carries are
        // dropped.
        callback.onResult(Result.Success(result.accessToken))
    }

    override fun onCancel() {
        callback.onResult(Result.Failure(CommonError.USER_CANCELLED))
    }

    override fun onError(error: FacebookException) {
        callback.onResult(Result.Failure(LoginError.LOGIN_FAILED withCause error))
    }
}
