package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Either age bound may be null. verificationStatus is a raw Int from the provider, not a
 * VerificationStatus string.
 */
@JacocoExcludeGenerated
class AgeRangeResult(
    /**
     * Verification status reported by the third party age range provider.
     */
    val verificationStatus: Int,

    /**
     * Lower end of the user's age range, in years.
     */
    val ageLower: Int?,

    /**
     * Upper end of the user's age range, in years.
     */
    val ageUpper: Int?,
)
