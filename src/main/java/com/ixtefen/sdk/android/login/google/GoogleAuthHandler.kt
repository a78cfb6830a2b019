/*
 * Signs a user in with Google and passes the resulting ID token to the inherited exchangeToken.
 * requestExchangeToken is the Google-specific override that sends a token to GoogleLoginApi.
 * authorize first checks whether a sign-in client could be built, and if not it hands over to
 * GoogleWebAuthHandler. Otherwise it reuses the ID token of an unexpired last signed-in account,
 * or launches the Google sign-in intent, whose outcome arrives in onActivityResult. Because the
 * launcher is registered in the constructor, the handler must be created before its caller starts.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.google.api.GoogleLoginApi
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

/**
 * A implementation of [LoginAuthHandler] for Google login. It does google authorization by requesting Google api
 *
 * @suppress
 */
internal class GoogleAuthHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ThirdPartyAuthHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * Built once per handler. A Failure here, such as Play services being unavailable, sends both
     * authorize and clearThirdPartySession down the web path.
     */
    private val googleSignInClient = GoogleSignInClientBuilder(activity).build()
    private val webAuthHandler = GoogleWebAuthHandler(activity)
    /**
     * Registered with this handler as the callback, so the sign-in intent's result comes back to
     * onActivityResult.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    /**
     * 8 is the same platform type that GoogleLoginComponent registers.
     */
    override val platformType: Int = 8

    override suspend fun clearThirdPartySession(): Boolean {
        // Sign-out follows the same route that sign-in takes: the web handler when no client
        // exists, otherwise GoogleUnAuthHandler around the built client.
        return if (googleSignInClient is Result.Failure) {
            webAuthHandler.unAuthorize()
        } else {
            // This cast holds because the Failure case was ruled out by the branch above.
            val client = (googleSignInClient as Result.Success).data
            GoogleUnAuthHandler(client).unAuthorize()
        }
    }

    override suspend fun requestExchangeToken(
        params: ThirdPartyAuthHandler.StringTokenParams,
        exchangeFlag: Boolean,
        scenario: LoginScenario
    ): Result<AuthTokenResponse> =
        GoogleLoginApi.exchangeGoogleToken(params.token, exchangeFlag, scenario.value)

    override fun authorize(loginParams: LoginParams) {
        // if client builder is failure then fallback to web auth
        if (googleSignInClient is Result.Failure) {
            webAuthHandler.authorize(loginParams)
            return
        }

        // 1) try to reuse existing google sign in session token
        val existingToken = GoogleSignIn.getLastSignedInAccount(activity)?.let { account ->
            if (!account.isExpired) {
                account.idToken?.also {
                    Logger.d("already login")
                    exchangeToken(it)
                } ?: run {
                    Logger.d("got token failed")
                    null
                }
            } else {
                null
            }
        }

        // 2) launch a new google sign in page to get token
        if (existingToken == null) {
            Logger.d("starting google sign in page")
            val signInIntent = (googleSignInClient as Result.Success).data.signInIntent
            // launchSafely wraps launch errors in a Result. Only a Failure is reported here,
            // because a successful launch continues in onActivityResult.
            val launchResult = activityResultLauncher.launchSafely(signInIntent)
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        // getResult throws ApiException when sign-in did not succeed, which routes control to the
        // catch block below.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            val account = task.getResult(ApiException::class.java)
            if (account == null) {
                Logger.d("google account is null")
                callback?.onResult(Result.Failure(
                    LoginError.INVALID_TOKEN.withCauseMessage("google account is null")))
                return
            }
            if (account.isExpired) {
                Logger.d("google account is expired")
                callback?.onResult(Result.Failure(
                    LoginError.ACCESS_TOKEN_EXPIRED.withCauseMessage("google account is expired")))
                return
            }
            Logger.d("Google login success")
            exchangeToken(account.idToken)
        } catch (e: ApiException) {
            Logger.w("signInResult:failed code=" + e.statusCode)
            // login cancelled by user
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // SIGN_IN_CANCELLED maps to USER_CANCELLED with no message. Every other status
                // code becomes LOGIN_FAILED, carrying the exception as its cause.
                callback?.onResult(
                    Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
            } else {
                callback?.onResult(Result.Failure(LoginError.LOGIN_FAILED.withCause(e)))
            }
        }
    }
}
