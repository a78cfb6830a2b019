/*
 * Signs the user out of Google by wrapping the callback-based signOut task in a suspending call
 * that yields true or false. The client is either passed in directly or built from an Activity,
 * and a failed build leaves it null. Every resume first checks that the continuation is still
 * active and swallows IllegalStateException, so a late or second resume cannot throw.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A simple google signout handler
 */
class GoogleUnAuthHandler(
    private val googleSignInClient: GoogleSignInClient?
) : LoginUnAuthHandler {

    /**
     * Keeps the built client only on Result.Success; any other result stores null.
     */
    constructor(activity: Activity) : this(
        GoogleSignInClientBuilder(activity).build().let { if (it is Result.Success) it.data else null }
    )

    override suspend fun unAuthorize(): Boolean = suspendCancellableCoroutine { cont ->
        if (googleSignInClient != null) {
            googleSignInClient.signOut().addOnSuccessListener {
                Logger.i("Google account signed out")
                if (cont.isActive) {
                    try {
                        cont.resume(true)
                    } catch (e: IllegalStateException) {
                    }
                }
            }.addOnCanceledListener {
                // Cancellation and failure both resolve to false, so callers see only a Boolean.
                if (cont.isActive) {
                    try {
                        cont.resume(false)
                    } catch (e: IllegalStateException) {
                    }
                }
            }.addOnFailureListener {
                if (cont.isActive) {
                    try {
                        cont.resume(false)
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        } else {
            // With no client there is nothing to sign out, so this reports success.
            if (cont.isActive) {
                try {
                    cont.resume(true)
                } catch (e: IllegalStateException) {
                }
            }
        }
    }

}
