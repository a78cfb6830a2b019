package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * thirdPartyAgeGroup is mandatory, so this cannot be built without a provider result.
 */
@JacocoExcludeGenerated
class UnifiedUserVerificationInfo(
    /**
     * First party verification info, if any.
     */
    val userVerificationInfo: UserVerificationInfo? = null,

    /**
     * Age range result from the third party identity provider.
     */
    val thirdPartyAgeGroup: AgeRangeResult,
)
