/*
 * Base class for platform plugins that supply login handlers for a platform type;
 * AccountManagerInternal uses the inherited match to decide which platforms to offer. A subclass
 * must implement only buildAuthHandler. The un-auth handler, token refresher and token owner
 * builders return null unless overridden, while the secondary auth handler falls back to
 * DefaultSecondaryLoginAuthHandler.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.BasePlatformComponent
import com.ixtefen.sdk.android.login.handler.DefaultSecondaryLoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.login.handler.SecondaryLoginAuthHandler

abstract class LoginComponent : BasePlatformComponent() {

    /**
     * build login auth handler
     */
    abstract fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler?

    open fun buildUnAuthHandler(
        platformType: Int,
        activity: Activity,
    ): LoginUnAuthHandler? = null

    open fun buildTokenRefresher(
        platformType: Int,
        activity: Activity,
    ): LoginTokenRefresher? = null

    open fun buildTokenOwner(
        platformType: Int,
        activity: Activity,
    ): LoginTokenOwner? = null

    /**
     * Unlike the other optional builders, this one returns a non-null default by default, and that
     * default is built without the activityResultCaller.
     */
    open fun buildSecondaryLoginAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): SecondaryLoginAuthHandler? = DefaultSecondaryLoginAuthHandler(activity, platformType)
}
