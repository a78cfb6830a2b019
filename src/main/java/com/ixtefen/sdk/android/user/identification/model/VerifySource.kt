/*
 * An IntDef annotation that lets lint limit annotated values to the integer constants 0 through 3.
 */
package com.ixtefen.sdk.android.user.identification.model

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
)
@IntDef(
    VerifySource.NONE,
    VerifySource.SELF_DECLARE,
    VerifySource.CPF,
    VerifySource.THIRD_PARTY,
)
annotation class VerifySource {
    companion object {
        /**
         * Equals the default 0 of UserVerificationInfoResponse.verifySource, so a missing
         * verify_source key reads as NONE.
         */
        const val NONE = 0
        const val SELF_DECLARE = 1
        const val CPF = 2
        const val THIRD_PARTY = 3
    }
}
