/*
 * A string annotation that limits annotated properties, parameters and locals to the four status
 * constants, so lint can flag any other string.
 */
package com.ixtefen.sdk.android.user.identification.model

import androidx.annotation.StringDef

/**
 * SOURCE retention means nothing checks the value at runtime, and a server string outside the four
 * still deserializes.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
)
@StringDef(
    VerificationStatus.UNVERIFIED,
    VerificationStatus.VERIFIED_SUCCESS,
    VerificationStatus.VERIFIED_FAILED,
    VerificationStatus.VERIFYING,
)
annotation class VerificationStatus {
    companion object {
        const val UNVERIFIED = "UNVERIFIED"
        const val VERIFIED_SUCCESS = "VERIFIED_SUCCESS"
        const val VERIFIED_FAILED = "VERIFIED_FAILED"
        const val VERIFYING = "VERIFYING"
    }
}
