/*
 * Receives a registration form dialog's shown and closed events and its form result.
 */
package com.ixtefen.sdk.android.registration.form

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.user.identification.model.RegistrationFormResult

interface RegistrationFormCallback {

    fun onDialogShown()

    fun onDialogClosed()

    fun onResult(result: Result<RegistrationFormResult>)
}
