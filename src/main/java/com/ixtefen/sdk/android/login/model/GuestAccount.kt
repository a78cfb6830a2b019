/*
 * Guest login credentials, valid only when uid and password are both non-empty.
 */
package com.ixtefen.sdk.android.login.model

data class GuestAccount(val uid: String, val password: String) {
    fun isValid(): Boolean = uid.isNotEmpty() && password.isNotEmpty()
}
