package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * Base handler for login authorization actions.
 *
 * An instance of this class is obtained through the factory [LoginHandlersFactory].
 *
 * @see [SecondaryLoginAuthHandler].
 */
@JacocoExcludeGenerated
abstract class LoginAuthHandler(activity: Activity) : ILoginAuthHandler {

    /**
     * Used to interact with parameters used during the login authorization process
     */
    interface LoginAuthOwner : Callback<AuthToken> {

        /**
         * Returns the currently set login parameters.
         *
         * @return The current [LoginParams] if available, otherwise `null`.
         */
        val loginParams: LoginParams?

    }

    /**
     * Null when the activity does not implement LoginAuthOwner; then callback and loginParams are
     * both null.
     */
    private val owner = activity as? LoginAuthOwner
    /**
     * Same object as owner, exposed only through its Callback<AuthToken> side.
     */
    val callback: Callback<AuthToken>? = owner

    /**
     * Read from the owner on every access, so it reflects whatever parameters the owner holds at
     * that moment.
     */
    protected val loginParams: LoginParams?
        get() = owner?.loginParams

}
