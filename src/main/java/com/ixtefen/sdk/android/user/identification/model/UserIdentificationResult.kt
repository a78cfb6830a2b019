package com.ixtefen.sdk.android.user.identification.model

/**
 * This class represents the final result of the user identification workflow.
 */
class UserIdentificationResult(
    /**
     * Result of the registration form, if any.
     */
    val formResult: RegistrationFormResult? = null,

    /**
     * Verification info of the user, if any.
     */
    val verificationInfo: UnifiedUserVerificationInfo? = null,
)
