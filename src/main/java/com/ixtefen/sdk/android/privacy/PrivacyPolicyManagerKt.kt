/*
 * Runs an action now or after the matching consent event. Each registered listener removes itself
 * before running the action, so the action runs at most once.
 */
@file:JvmName("PrivacyPolicyManagerKt")

package com.ixtefen.sdk.android.privacy

inline fun PrivacyPolicyManager.whenAgreed(crossinline action: () -> Unit) {
    if (PrivacyPolicyManager.isAgreed()) {
        action()
    } else {
        PrivacyPolicyManager.addOnConsentListener(object :
            PrivacyPolicyManager.OnConsentListener {
            override fun onAgreed() {
                PrivacyPolicyManager.removeOnConsentListener(this)
                action()
            }

            override fun onRejected() = Unit
        })
    }
}

inline fun PrivacyPolicyManager.whenRejected(crossinline action: () -> Unit) {
    // This branch runs for any status that isAgreed does not treat as agreed, including UNKNOWN
    // and PENDING, not only REJECTED.
    if (PrivacyPolicyManager.isAgreed().not()) {
        action()
    } else {
        PrivacyPolicyManager.addOnConsentListener(object :
            PrivacyPolicyManager.OnConsentListener {
            override fun onAgreed() = Unit

            override fun onRejected() {
                PrivacyPolicyManager.removeOnConsentListener(this)
                action()
            }
        })
    }
}
