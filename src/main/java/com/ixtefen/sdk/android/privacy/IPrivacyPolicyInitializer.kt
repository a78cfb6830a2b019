package com.ixtefen.sdk.android.privacy

/**
 * A component that asks the user for privacy consent. While one exists, consent must be given
 * before [PrivacyPolicyManager.isAgreed] is true.
 */
interface IPrivacyPolicyInitializer
