/*
 * Checks how the SDK obtains and keeps its server-issued device ID against the stub server.
 * gopDeviceId asks MSDK.getGOPDeviceID and waits on the main looper for the callback. The tests
 * count the server's generate and refresh calls around it to see that the ID is generated once and
 * refreshed only when its lifetime says so.
 */
package com.ixtefen.sdk.android.deviceId

import host.AndroidHost
import android.os.Looper
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {

    @Before
    fun boot() {
        AndroidHost.start()
    }

    private fun gopDeviceId(): String {
        var result: Result<String>? = null
        MSDK.getGOPDeviceID {
            // The callback must be delivered on the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            result = it
        }
        AndroidHost.idleUntil { result != null }
        return result!!.unwrap()
    }

    @Test
    fun serverDeviceIdIsGeneratedOnceAndKept() {
        val generated = { AndroidHost.server.calls.count { it.path.endsWith("device-id:generate") } }
        val before = generated()
        val id = gopDeviceId()
        assertTrue(id.isNotEmpty())
        assertEquals(id, gopDeviceId())
        // Two reads cause exactly one generate call, so the second read is served from what the
        // SDK kept.
        assertEquals(before + 1, generated())
    }

    @Test
    fun refreshWaitsForTheServersTime() {
        val refreshes = { AndroidHost.server.calls.count { it.path.endsWith("device-id:refresh") } }
        val before = refreshes()
        // A zero lifetime makes the new ID due for refresh at once, and the finally block restores
        // the hour even if the read fails.
        AndroidHost.server.deviceIdLifetimeSeconds = 0
        val id = try {
            gopDeviceId()
        } finally {
            AndroidHost.server.deviceIdLifetimeSeconds = 3600
        }
        // Due at once, then not before the hour the refresh gave
        runBlocking { DeviceIdManager.refreshDeviceId() }
        runBlocking { DeviceIdManager.refreshDeviceId() }
        // Only the first of the two refreshes reaches the server, and the ID afterwards is still
        // the string the first read returned.
        assertEquals(before + 1, refreshes())
        assertEquals(id, runBlocking { DeviceIdManager.getDeviceId() })
    }
}
