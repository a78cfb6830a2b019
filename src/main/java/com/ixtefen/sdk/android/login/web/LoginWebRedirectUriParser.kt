/*
 * Turns a web login redirect URL into an AuthToken on the given coroutine scope. parseRedirectUrl
 * takes the authorization code from the URL's query. getToken then exchanges that code through
 * LoginWebApi on the IO dispatcher and converts the response using the caller's platform type.
 * Every outcome, success or failure, is reported once through the callback.
 */
package com.ixtefen.sdk.android.login.web

import android.net.Uri
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.web.api.LoginWebApi
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoginWebRedirectUriParser(
    coroutineScope: CoroutineScope,
) : CoroutineScope by coroutineScope {

    /**
     * The code check comes first, so "?code=abc&error=x" gives Success("abc"). An empty code falls
     * through to the error check. "access_denied" maps to USER_BANNED. Any other non-empty error,
     * or neither parameter, gives INVALID_PARAMETERS.
     */
    private fun parseRedirectUrl(url: String): Result<String> {
        // An exception from Uri.parse is caught and turned into an INVALID_PARAMETERS failure with
        // a cause message.
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        if (uri == null) {
            val error = CommonError.INVALID_PARAMETERS.withCauseMessage("Redirect url parse failed")
            return Result.Failure(error)
        }

        uri.getQueryParameter("code")?.takeIf { it.isNotEmpty() }?.let {
            Logger.d("parseAuthorizeUrl success")
            return Result.Success(it)
        }

        Logger.w("parseAuthorizeUrl failed", false)
        uri.getQueryParameter("error")?.takeIf { it.isNotEmpty() }?.let {
            val error: MSDKError = if (it == "access_denied") LoginError.USER_BANNED else CommonError.INVALID_PARAMETERS
            return Result.Failure(error)
        }
        return Result.Failure(CommonError.INVALID_PARAMETERS)
    }

    fun getToken(url: String, platformType: Int, callback: Callback<AuthToken>) {
        // Main.immediate runs at once when already on the main thread. Because withContext returns
        // to this dispatcher, the callback is always invoked on main.
        launch(Dispatchers.Main.immediate) {
            val tokenResult = parseRedirectUrl(url)
            if (tokenResult is Result.Failure) {
                callback.onResult(Result.Failure(tokenResult.error))
                return@launch
            }

            val code = (tokenResult as Result.Success).data
            // The network exchange runs off the main thread. Its failure error is passed on
            // unchanged.
            val authTokenResult = withContext(MSDKDispatchers.IO) {
                LoginWebApi.exchangeTokenByCode(code)
            }
            if (authTokenResult is Result.Failure) {
                callback.onResult(Result.Failure(authTokenResult.error))
                return@launch
            }

            val authToken = (authTokenResult as Result.Success).data
            // ACCESS_TOKEN_EXCHANGE_FAILED is handed to toAuthToken along with the platform type.
            // Whatever Result it returns goes to the callback as is.
            val result = authToken.toAuthToken(
                platformType,
                LoginError.ACCESS_TOKEN_EXCHANGE_FAILED,
            )
            callback.onResult(result)
        }
    }
}
