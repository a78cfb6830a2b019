/*
 * Builds the web login config that a given login's params call for.
 */
package com.ixtefen.sdk.android.login.web.model

import com.ixtefen.sdk.android.login.model.LoginParams

interface WebAuthConfigProvider {
    fun createWebAuthConfig(loginParams: LoginParams): WebAuthConfig
}
