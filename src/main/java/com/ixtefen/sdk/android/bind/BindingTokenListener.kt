/*
 * Turns a bind login's status changes into a result: on TOKEN_AVAILABLE the token is read back
 * from the LoginSharedPref built for the same bind params, and each closing status gives a
 * failure.
 */
package com.ixtefen.sdk.android.bind

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Hands the token that a bind login stored to [callback], or why there is none.
 */
internal class BindingTokenListener(
    private val params: LoginBindParams,
    private val callback: Callback<LoginToken>,
) : OnLoginListener {
    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
        when (status) {
            // Still in progress, so nothing is reported yet.
            LoginSessionStatus.CREATED, LoginSessionStatus.OPENING -> Unit
            // A token announced but missing from storage gives INVALID_TOKEN, not success.
            LoginSessionStatus.TOKEN_AVAILABLE -> callback.onResult(
                LoginSharedPref.build(params).getToken()?.let { Result.Success(it) }
                    ?: Result.Failure(LoginError.INVALID_TOKEN)
            )
            // A close with no error is taken as the player backing out.
            LoginSessionStatus.CLOSED -> callback.onResult(Result.Failure(error ?: CommonError.USER_CANCELLED))
            // Both error statuses fall back to LOGIN_FAILED when the session names no error.
            LoginSessionStatus.CLOSED_WITH_ERROR, LoginSessionStatus.INSPECTION_WITH_ERROR ->
                callback.onResult(Result.Failure(error ?: LoginError.LOGIN_FAILED))
        }
    }
}
