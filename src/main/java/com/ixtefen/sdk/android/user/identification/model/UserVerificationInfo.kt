package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * These properties carry no typedef annotation, so lint does not check them. buildInfo copies them
 * unchanged, including an empty status or a source of 0.
 */
@JacocoExcludeGenerated
class UserVerificationInfo(
    /**
     * Verification status is one of the following:
     *
     * - [VerificationStatus.UNVERIFIED] – user's identity has not been verified.
     * - [VerificationStatus.VERIFIED_SUCCESS] – user's identity has been verified successfully.
     * - [VerificationStatus.VERIFIED_FAILED] – identity verification for this user has failed.
     * - [VerificationStatus.VERIFYING] – identity is undergoing verifying.
     */
    val verificationStatus: String,

    /**
     * Relevant age group for the user.
     */
    val ageGroup: String,

    /**
     * Verification methods are one of the following:
     *
     * - [VerifySource.NONE] – user has not verified their identity.
     * - [VerifySource.SELF_DECLARE] – user has declared (self-reported) their age.
     * - [VerifySource.CPF] – user's identity has been verified via their CPF records.
     * - [VerifySource.THIRD_PARTY] – user has their identity verified by a third party platform.
     */
    val verifySource: Int,
)
