/*
 * Runs guest login for an activity. Once guestAccountManager's permission request calls back, it
 * reuses the saved uid and password to request a token, or else registers a new guest with a
 * locally generated password, saves that account and requests a token with it. Network calls run
 * on MSDKDispatchers.IO, while the loading dialog and the callback run on the main thread in the
 * activity's lifecycle scope. The saved account is deleted whenever the server reports an invalid
 * login status.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.guest.api.GuestApi
import com.ixtefen.sdk.android.login.guest.api.GuestRegisterResponse
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.SecurityUtils
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here use the activity's lifecycle scope through delegation.
 */
internal class GuestAuthHandler(private val activity: Activity) : LoginAuthHandler(activity),
    CoroutineScope by activity.lifecycleScope {

    private val guestAccountManager: GuestAccountManager by lazy { GuestAccountManager(activity) }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(activity) }

    override fun authorize(loginParams: LoginParams) {
        guestAccountManager.requestPermissions {
            // Main.immediate keeps the dialog and callback on the main thread, and runs at once
            // without re-dispatch when already there.
            launch(Dispatchers.Main.immediate) {
                loadingDialog.showSafely(true)
                val uid = guestAccountManager.UID
                val password = guestAccountManager.password
                // Both values must be non-empty to reuse the saved account; if either is empty, a
                // new guest is registered instead.
                val result: Result<AuthToken> = if (uid.isNotEmpty() && password.isNotEmpty()) {
                    grantToken(uid, password)
                } else {
                    registerGuest()
                }
                // The dialog is dismissed before the callback, and the callback gets the result
                // whether it succeeded or failed.
                loadingDialog.dismiss()
                callback?.onResult(result)
            }
        }
    }

    internal suspend fun registerGuest(): Result<AuthToken> {
        return withContext(MSDKDispatchers.IO) {
            // The client creates the password, and the server returns only the uid for it.
            val password: String = SecurityUtils.generate64charPassword()

            when (val registerResult: Result<GuestRegisterResponse> = GuestApi.registerGuest(password)) {
                is Result.Success -> {
                    val uid: String = registerResult.data.uid
                    // The account is saved only when the server returns a non-empty uid, so an
                    // empty uid stores nothing and fails with SERVER_ERROR.
                    return@withContext if (uid.isNotEmpty()) {
                        guestAccountManager.saveAccount(GuestAccount(uid, password))
                        grantToken(uid, password)
                    } else {
                        Result.Failure(CommonError.SERVER_ERROR.withCauseMessage("invalid uid"))
                    }
                }

                is Result.Failure -> return@withContext Result.Failure(registerResult.error)

            }
        }
    }

    @JacocoExcludeGenerated
    private suspend fun grantToken(uid: String, password: String): Result<AuthToken> {
        return withContext(MSDKDispatchers.IO) {
            when (val tokenResult: Result<AuthTokenResponse> = GuestApi.grantGuestToken(uid, password)) {
                is Result.Success -> {
                    // 4 is the guest platform type
                    val authResult = tokenResult.data.toAuthToken(4, LoginError.GUEST_LOGIN_FAILED)
                    // An invalid login status can arrive inside a successful response, once it is
                    // converted to a token, as well as in a failed request; both paths delete the
                    // saved account.
                    if (authResult is Result.Failure && authResult.error == LoginError.INVALID_LOGIN_STATUS) {
                        guestAccountManager.deleteAccount()
                    }
                    authResult
                }

                is Result.Failure -> {
                    if (tokenResult.error == LoginError.INVALID_LOGIN_STATUS) {
                        // invalid login status, delete the saved account
                        guestAccountManager.deleteAccount()
                    }
                    // A request-limit error is passed through unchanged, while any other failure
                    // is wrapped as GUEST_LOGIN_FAILED with the original error as its cause.
                    if (tokenResult.error == CommonError.REQUEST_EXCEEDS_LIMIT) {
                        Result.Failure(tokenResult.error)
                    } else {
                        Result.Failure(LoginError.GUEST_LOGIN_FAILED.withCause(tokenResult.error))
                    }
                }
            }
        }
    }
}
