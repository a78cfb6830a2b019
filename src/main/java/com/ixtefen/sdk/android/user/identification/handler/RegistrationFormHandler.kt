/*
 * Extends the base identification handler with region-scoped lookups for registration forms.
 */
package com.ixtefen.sdk.android.user.identification.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.user.identification.AntiAddictionCallback
import com.ixtefen.sdk.android.user.identification.model.GameRequirement
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo

internal interface RegistrationFormHandler : UserIdentificationHandler {
    fun getAntiAddictionInfo(region: String, callback: AntiAddictionCallback)
    /**
     * Like the other two lookups here, it returns nothing and hands its result to the callback, so
     * callers must wait for it.
     */
    fun getIdentificationFormRequirement(region: String, callback: Callback<GameRequirement>)
    fun getUserVerificationInfo(region: String, callback: Callback<UserVerificationInfo>)
}
