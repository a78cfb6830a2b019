/*
 * Receives a logout's outcome as a success flag.
 */
package com.ixtefen.sdk.android.login.listener

interface OnLogoutListener {
    fun onLogout(success: Boolean)
}
