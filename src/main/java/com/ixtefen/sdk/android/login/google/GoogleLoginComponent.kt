/*
 * Registers through AutoService as the LoginComponent for platform type 8. It supplies the Google
 * sign-in handler, the Google sign-out handler and a GoogleTokenOwner, and none of them depend on
 * the platform type argument.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.auto.service.AutoService

/**
 * @suppress
 */
@AutoService(LoginComponent::class)
internal class GoogleLoginComponent : LoginComponent() {

    override val supportPlatformTypes: IntArray =
        intArrayOf(8)

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        // The ActivityResultCaller is needed because GoogleAuthHandler registers its sign-in
        // launcher during construction.
        return GoogleAuthHandler(activity, activityResultCaller)
    }

    /**
     * Unlike the sign-out inside GoogleAuthHandler, this builds GoogleUnAuthHandler from the
     * activity rather than from a built client.
     */
    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler =
        GoogleUnAuthHandler(activity)

    override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner =
        GoogleTokenOwner()
}
