/*
 * Tests, under Robolectric, data used by the game and the vendor's device service. The cases cover
 * the expansion-file list, a thread-load record written to a Parcel and read back, a pool that
 * hands out arrays by size, and counts of an activity's states. The tests share no state.
 */
package com.mediatek.magt

import android.app.Activity
import android.os.Parcel
import com.ixtefen.game.df.OBBData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VendorTest {

    @Test
    fun gameExpectsOneMainExpansionFile() {
        // single() fails unless the list holds exactly one entry.
        val file = OBBData.xAPKS.single()
        assertEquals(Triple(true, "2358", 365452164L), Triple(file.mIsMain, file.mFileVersion, file.mFileSize))
    }

    @Test
    fun recordsForTheDeviceServiceCrossAParcelWhole() {
        val load = ThreadLoad().apply { tid = 7; load = 80; maxLoad = 100; count = 3 }
        val parcel = Parcel.obtain()
        load.writeToParcel(parcel, 0)
        // An int written after the record shows whether reading the record stops at its end.
        parcel.writeInt(42)
        // Rewinds, so reading starts at the record.
        parcel.setDataPosition(0)
        val read = ThreadLoad.CREATOR.createFromParcel(parcel)
        assertEquals(listOf(7, 80, 100, 3), listOf(read.tid, read.load, read.maxLoad, read.count))
        // The record's own length field keeps what follows it in place
        assertEquals(42, parcel.readInt())
        parcel.recycle()
    }

    @Test
    fun objectPoolHandsOutOneArrayPerSize() {
        val pool = ObjectPool(4, ThreadLoad::class.java, Array<ThreadLoad>::class.java)
        pool.reserve(2)
        val first = pool.cache
        assertEquals(2, first.size)
        // Asking again for the same size must give back the same array, not a new one.
        pool.reserve(2)
        assertSame(first, pool.cache)
        // Sizes above the capacity get the capacity
        pool.reserve(9)
        assertEquals(4, pool.cache.size)
    }

    @Test
    fun activityStatesAreCounted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val state = ActivityTaskState(activity, 3)
        state.recordState(4)
        state.recordState(3)
        state.recordState(6)
        assertArrayEquals(intArrayOf(1, 2, 1), state.stateCounts)
        // The last recorded state, 6, is the current one.
        assertEquals(6 to 2, state.state to StateCodeUtil.toZeroBased(3))
    }
}
