/*
 * Checks that PrivacyPolicyManager keeps the consent status it is given and tells the listeners
 * about it. An added listener hears every setStatus, a repeated REJECTED included, until it is
 * removed, while a whenRejected block runs only once.
 */
package com.ixtefen.sdk.android.privacy

import host.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @Before
    fun boot() {
        AndroidHost.start()
    }

    @Test
    fun statusIsKeptAndAnnounced() {
        val heard = mutableListOf<String>()
        val listener = object : PrivacyPolicyManager.OnConsentListener {
            override fun onAgreed() { heard += "agreed" }
            override fun onRejected() { heard += "rejected" }
        }
        assertEquals(PrivacyPolicyStatus.UNKNOWN, PrivacyPolicyManager.getStatus())
        PrivacyPolicyManager.addOnConsentListener(listener)
        PrivacyPolicyManager.whenRejected { heard += "once" }
        // The first REJECTED reaches the listener and then the one-off block, and the second
        // reaches the listener only.
        PrivacyPolicyManager.setStatus(PrivacyPolicyStatus.REJECTED)
        PrivacyPolicyManager.setStatus(PrivacyPolicyStatus.REJECTED)
        PrivacyPolicyManager.removeOnConsentListener(listener)
        PrivacyPolicyManager.setStatus(PrivacyPolicyStatus.AGREED)
        AndroidHost.idle()
        // After removal, AGREED reaches no one, so the log is rejected, once, rejected.
        assertEquals(listOf("rejected", "once", "rejected"), heard)
        assertEquals(PrivacyPolicyStatus.AGREED, PrivacyPolicyManager.getStatus())
        // No consent component is installed, so the SDK counts as agreed whatever the status
        PrivacyPolicyManager.setStatus(PrivacyPolicyStatus.REJECTED)
        assertTrue(PrivacyPolicyManager.isAgreed())
    }
}
