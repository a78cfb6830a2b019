/*
 * Wraps the Play age signals AgeSignalsManager behind a callback that yields the SDK's
 * AgeRangeResult. The constructor chooses either a FakeAgeSignalsManager preloaded from a given
 * AgeRangeResult or a real manager created for MSDK.application. checkAgeRange sends one request
 * and converts the status code through a lookup table. It also maps library exceptions to
 * CommonError values. Status codes pass through one table when building the fake and another when
 * reading the response, and the two differ on 5.
 */
package com.ixtefen.sdk.android.user.identification.google

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager

/**
 * A non-null mockAgeRang selects the fake manager; null selects the real one.
 */
internal class GoogleAgeSignalsManager(mockAgeRang: AgeRangeResult?) {
    private val ageSignalsManager: AgeSignalsManager

    // maps an AgeRangeResult status to the age signals library's status code
    private fun mappingStatusToOriginal(status: Int): Int {
        // Keeps 0, 1, 2, 3 and 5 as they are and turns every other value into 4.
        return when(status) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            5 -> 5
            else -> 4
        }
    }

    // maps the age signals library's status code to an AgeRangeResult status
    private fun mappingStatusFromOriginal(status: Int?): Int {
        // Unlike the table above, 5 becomes 0, and null or any other value becomes 4. So a fake
        // with status 5 is stored as 5 but comes back as 0, and a fake with status 7 becomes 4
        // both ways.
        return when(status) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            5 -> 0
            else -> 4
        }
    }

    init {
        // The fake is given this result through setNextAgeSignalsResult so that the next
        // checkAgeSignals call returns it.
        ageSignalsManager = mockAgeRang?.let {
            val mockupSignal = AgeSignalsResult.builder()
                .setUserStatus(mappingStatusToOriginal(mockAgeRang.verificationStatus))
                .setAgeLower(mockAgeRang.ageLower)
                .setAgeUpper(mockAgeRang.ageUpper)
                .build()
            FakeAgeSignalsManager().also { it.setNextAgeSignalsResult(mockupSignal) }
        } ?: AgeSignalsManagerFactory.create(MSDK.application)
    }

    fun checkAgeRange(callback: Callback<AgeRangeResult>) {
        // The request uses the builder's defaults with no options set.
        val ageSignalsRequest = AgeSignalsRequest.builder().build()
        ageSignalsManager
            .checkAgeSignals(ageSignalsRequest)
            .addOnSuccessListener { response: AgeSignalsResult ->
                val mappedStatus = mappingStatusFromOriginal(response.userStatus())
                // Age bounds are copied as returned; only the status is remapped.
                val result = AgeRangeResult(
                        verificationStatus = mappedStatus,
                        ageLower = response.ageLower(),
                        ageUpper = response.ageUpper()
                    )
                callback.onResult(Result.Success(result))


            }
            .addOnFailureListener { exception: Exception ->
                if (exception is AgeSignalsException) {
                    // Error code -3 becomes NETWORK_EXCEPTION with no cause message; any other
                    // code becomes UNSUPPORTED_OPERATION carrying the status message, or an empty
                    // message when that is null.
                    val result = if (exception.errorCode == -3) {
                        Result.Failure(CommonError.NETWORK_EXCEPTION)
                    } else {
                        Result.Failure(
                            error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                                exception.status.statusMessage ?: ""
                            )
                        )
                    }
                    callback.onResult(result)
                } else {
                    // Exceptions that are not from the age signals library are reported as
                    // UNSUPPORTED_OPERATION with their localized message.
                    val result = Result.Failure(
                        error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                            exception.localizedMessage
                        )
                    )
                    callback.onResult(result)
                }
            }
    }
}
