/*
 * Runs a login inside its own activity and returns the token or error to the caller's callback.
 * The companion's login puts the LoginParams into an intent for this activity and registers a
 * result handler through ActivityCompat. That handler reads either a serialized AuthToken or an
 * MSDKError from the result intent and passes it to the callback. Inside the activity, onCreate
 * hands the params to LoginAuthManager, and the login comes back through the LoginAuthOwner
 * onResult. onResult packs the outcome into an intent and finishes with RESULT_OK or
 * RESULT_CANCELED, which leads back to the companion's handler.
 */
package com.ixtefen.sdk.android.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.LoginAuthManager
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.CookieManagerCompat

@JacocoExcludeGenerated
internal class LoginProxyActivity : AppCompatActivity(), LoginAuthHandler.LoginAuthOwner {

    @JacocoExcludeGenerated
    companion object {

        /**
         * onResult writes the token and error extras and the companion's handler reads them, so
         * both sides must use these same keys.
         */
        private const val EXTRA_LOGIN_PARAMS_KEY = "EXTRA_LOGIN_PARAMS_KEY"
        private const val RESULT_TOKEN_KEY = "RESULT_TOKEN_KEY"
        private const val RESULT_ERROR = "RESULT_ERROR"

        fun login(
            activity: Activity,
            loginParams: LoginParams,
            callback: Callback<AuthToken>,
        ) {
            val intent = Intent(activity, LoginProxyActivity::class.java).apply {
                putExtra(EXTRA_LOGIN_PARAMS_KEY, loginParams)
            }
            val result = ActivityCompat.registerForActivityResult(activity, intent) { result ->
                val loginResult: Result<AuthToken> = if (result.resultCode == Activity.RESULT_OK) {
                    val authToken = result.data?.let { data ->
                        if (BuildEnv.Version.isAndroid13orAbove()) {
                            data.getSerializableExtra(RESULT_TOKEN_KEY, AuthToken::class.java)
                        } else {
                            data.getSerializableExtra(RESULT_TOKEN_KEY) as? AuthToken
                        }
                    }
                    // A RESULT_OK with no intent, or with no readable token, still counts as a
                    // failure with INVALID_TOKEN.
                    if (authToken != null) {
                        Result.Success(authToken)
                    } else {
                        Result.Failure(LoginError.INVALID_TOKEN)
                    }
                } else {
                    val error = result.data?.let { data ->
                        if (BuildEnv.Version.isAndroid13orAbove()) {
                            data.getSerializableExtra(RESULT_ERROR, MSDKError::class.java)
                        } else {
                            data.getSerializableExtra(RESULT_ERROR) as? MSDKError
                        }
                    } ?: CommonError.USER_CANCELLED
                    Result.Failure(error)
                }
                callback.onResult(loginResult)
            }
            // A Failure returned by the registration call goes straight to the callback.
            if (result is Result.Failure) {
                callback.onResult(result)
            }
        }
    }

    /**
     * Both helpers are bound to this activity at construction. authManager runs the login and
     * reports back through onResult.
     */
    private val authManager = LoginAuthManager(this)
    private val activityCompat = ActivityCompat(this)

    /**
     * Read from the launching intent on each access. It is null when the extra is missing or is
     * not a LoginParams.
     */
    override val loginParams: LoginParams?
        get() = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra(EXTRA_LOGIN_PARAMS_KEY, LoginParams::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(EXTRA_LOGIN_PARAMS_KEY) as? LoginParams
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(CookieManagerCompat.LifecycleObserver())
        // A back press cancels through activityCompat instead of the default back handling.
        onBackPressed { activityCompat.cancel() }

        val loginParams = loginParams
        // On recreation, authorize is not called again, so the login is not restarted; the manager
        // restores its handler with the params, which may be null. With no saved state and no
        // params, no login starts.
        if (savedInstanceState != null) {
            // Activity recreated. Attempt restore auth handler.
            authManager.onRestoreSavedInstanceState(loginParams)
        } else if (loginParams != null) {
            authManager.authorize(loginParams)
        }
    }

    override fun onResult(result: Result<AuthToken>) {
        Logger.d("Auth complete")
        val intent = Intent().apply {
            when (result) {
                is Result.Success -> {
                    putExtra(RESULT_TOKEN_KEY, result.data)
                }
                is Result.Failure -> {
                    putExtra(RESULT_ERROR, result.error)
                }
            }
        }
        // Failure maps to RESULT_CANCELED and the error extra; Success maps to RESULT_OK and the
        // token extra, matching what the companion's handler reads.
        activityCompat.finish(
            ActivityResult(
                if (result is Result.Failure) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                intent,
            )
        )
    }
}
