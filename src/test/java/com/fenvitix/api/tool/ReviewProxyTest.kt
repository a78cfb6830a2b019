/*
 * Runs the in-app review flow through ReviewProxy against Play's FakeReviewManager under
 * Robolectric. It requests a flow, waits on the main looper for its ReviewInfo, then launches the
 * review with that info and waits for the success listener.
 */
package com.fenvitix.api.tool

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import host.AndroidHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The host's review module, which sits beside the proxy, asks Play for a review. */
@RunWith(RobolectricTestRunner::class)
class ReviewProxyTest {

    @Test
    fun reviewFlowRunsOnPlaysReviewManager() {
        AndroidHost.start()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = FakeReviewManager(game)
        val request = ReviewProxy.requestReviewFlow(manager)
        var info: Any? = null
        // The listener stores the result only when the task succeeded, so a failed request never
        // sets info.
        ReviewProxy.addOnCompleteListener(request) { task -> if (ReviewProxy.isSuccessful(task)) info = ReviewProxy.getResult(task) }
        AndroidHost.idleUntil { info != null }
        assertTrue(info is ReviewInfo)
        // The launch takes the activity and the ReviewInfo that the first task produced.
        val launched = ReviewProxy.launchReviewFlow(manager, game, info)
        var done = false
        ReviewProxy.addOnSuccessListener(launched) { done = true }
        AndroidHost.idleUntil { done }
    }
}
