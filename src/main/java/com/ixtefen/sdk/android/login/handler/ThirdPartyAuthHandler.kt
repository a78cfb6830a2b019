/*
 * Specializes the base third-party handler for plain string tokens: a null token becomes empty,
 * and isValid reports an empty token as invalid.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity

abstract class ThirdPartyAuthHandler(activity: Activity) :
    BaseThirdPartyAuthHandler<ThirdPartyAuthHandler.StringTokenParams>(activity) {

    open class StringTokenParams(token: String?) : BaseThirdPartyAuthHandler.TokenParams {

        override fun isValid(): Boolean = token.isNotEmpty()

        val token: String = token.orEmpty()

    }

    fun exchangeToken(accessToken: String?) {
        exchangeToken(StringTokenParams(accessToken))
    }

}
