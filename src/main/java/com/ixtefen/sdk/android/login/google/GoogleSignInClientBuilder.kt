/*
 * Builds a Google sign-in client only when the Play services check succeeds. Otherwise it returns
 * that check's failure, which GoogleAuthHandler treats as the signal to fall back to web login.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Be responsible for creating a [Result] object which wrapped a [GoogleSignInClient] object
 *
 * @suppress
 */
internal class GoogleSignInClientBuilder(private val activity: Activity) {

    fun build(): Result<GoogleSignInClient> {
        // A Failure from the checker is logged and its error is returned unchanged, so no client
        // options are built.
        val playServiceState = GooglePlayServiceChecker.getServiceState()
        if (playServiceState is Result.Failure) {
            Logger.w(playServiceState.error.localizedMessage)
            return Result.Failure(playServiceState.error)
        }
        // Adds a request for an ID token tied to the app's configured Google client id, plus the
        // email, to default sign-in. That ID token is what later gets exchanged.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(MetaDataProvider.googleClientId).requestEmail().build()
        return Result.Success(GoogleSignIn.getClient(activity, options))
    }
}
