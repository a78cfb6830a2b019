/*
 * Checks whether Google Play services can be used for the application and reduces the answer to a
 * plain success or an unsupported-operation failure whose cause says the service is unavailable.
 */
package com.ixtefen.sdk.android.googleplay.utils

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingErrorBlocking
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Helper checker for checking play service state
 *
 * @suppress
 */
@JacocoExcludeGenerated
internal object GooglePlayServiceChecker {

    fun getServiceState(): Result<String> {
        // Only the isSuccess flag of a ConnectionResult built from the availability code leaves
        // this block.
        val result = runCatchingErrorBlocking {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val state = googleApiAvailability.isGooglePlayServicesAvailable(MSDK.application)
            val result = ConnectionResult(state)
            result.isSuccess
        }

        // Success needs a Result.Success whose data is exactly true; a false flag or any other
        // Result ends in the failure branch.
        return if ((result as? Result.Success<*>)?.data == true) {
            Result.SUCCESS
        } else {
            Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Google Play Service is unavailable"))
        }
    }
}
