/*
 * Declares the single entry point a login handler exposes to start authorization with given
 * parameters.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.LoginParams

@JacocoExcludeGenerated
interface ILoginAuthHandler {
    fun authorize(loginParams: LoginParams)
}
