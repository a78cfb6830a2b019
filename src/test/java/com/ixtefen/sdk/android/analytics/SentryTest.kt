/*
 * Checks that the SDK's exception reporter forwards errors to Sentry once the app has started.
 */
package com.ixtefen.sdk.android.analytics

import host.AndroidHost
import com.ixtefen.sdk.android.log.ExceptionReporter
import io.sentry.Sentry
import io.sentry.protocol.SentryId
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SentryTest {

    @Before
    fun boot() {
        AndroidHost.start()
    }

    @Test
    fun reportedErrorsReachSentry() {
        // Consent counts as given without a consent component, so Sentry started with the app
        assertTrue(Sentry.isEnabled())
        // The report reaches Sentry at once: the last event id is no longer empty, without any
        // idling of the looper.
        ExceptionReporter.e(IllegalStateException("reported"))
        assertNotEquals(SentryId.EMPTY_ID, Sentry.getLastEventId())
    }
}
