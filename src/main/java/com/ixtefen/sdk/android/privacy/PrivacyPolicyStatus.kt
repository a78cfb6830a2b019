package com.ixtefen.sdk.android.privacy

import androidx.annotation.IntDef

/**
 * Privacy Policy consent status flag.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@IntDef(
    PrivacyPolicyStatus.UNKNOWN,
    PrivacyPolicyStatus.AGREED,
    PrivacyPolicyStatus.REJECTED,
    PrivacyPolicyStatus.PENDING
)
/**
 * The check exists only at source level. At runtime these are plain ints, and stored values
 * outside this set are not rejected.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PrivacyPolicyStatus {
    /**
     * getStatus returns UNKNOWN when nothing has been stored.
     */
    companion object {
        /**
         * The status is not set.
         */
        const val UNKNOWN = 0

        /**
         * The status is agreed by user.
         */
        const val AGREED = 1

        /**
         * The status is rejected by user.
         */
        const val REJECTED = 2

        /**
         * The call is pending.
         */
        const val PENDING = 3
    }
}
