/*
 * Suspending contract for revoking a platform's authorization, reporting success as a Boolean.
 */
package com.ixtefen.sdk.android.login.handler

interface LoginUnAuthHandler {

    suspend fun unAuthorize(): Boolean

}
