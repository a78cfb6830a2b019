/*
 * Adds a setter for a fake age range result to the identification handler.
 */
package com.ixtefen.sdk.android.user.identification.handler

import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult

internal interface AgeSignalsHandler : UserIdentificationHandler {
    fun setFakeAgeRangeResult(ageRangeResult: AgeRangeResult?)
}
