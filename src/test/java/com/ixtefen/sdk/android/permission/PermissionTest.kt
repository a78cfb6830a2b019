/*
 * Checks how PermissionUtils and the requestForPermissions extension ask for runtime permissions
 * under Robolectric. A rationale dialog comes first when the system says one should be shown.
 * Permissions already granted are answered at once. For the rest, a system request is made, and
 * its result comes back through the PermissionsFragment on the activity to the caller's lambda.
 */
package com.ixtefen.sdk.android.permission

import host.AndroidHost
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.exts.requestForPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {

    private lateinit var activity: Activity
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Before
    fun boot() {
        AndroidHost.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun rationaleComesBeforeTheRequest() {
        // READ_PHONE_STATE is marked as needing a rationale, so requestPermissions returns it as
        // not granted, shows a dialog and makes no system request yet.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val results = PermissionUtils.requestPermissions(activity, PermissionRequest(arrayOf(Manifest.permission.READ_PHONE_STATE), R.string.okay), 7)
        assertEquals(listOf(PermissionResult(Manifest.permission.READ_PHONE_STATE, false)), results)
        assertNull(shadowOf(activity).lastRequestedPermission)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Only after the positive button is clicked and the host idles is the system request made,
        // with the request code 7 passed above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AndroidHost.idle()
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun grantedPermissionsAnswerAtOnce() {
        // Both storage permissions are granted beforehand, so the lambda gets both as granted and
        // no system request is made.
        shadowOf(activity.application).grantPermissions(*storage)
        var answer: List<PermissionResult>? = null
        activity.requestForPermissions(storage, R.string.okay) { answer = it }
        AndroidHost.idle()
        assertEquals(storage.map { PermissionResult(it, true) }, answer)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun deniedPermissionsAreAskedForAndAnswered() {
        var answer: List<PermissionResult>? = null
        activity.requestForPermissions(storage, 0) { answer = it }
        AndroidHost.idle()
        // The request appears as an activity started for a result, carrying both permission names;
        // the answer stays null until the system replies.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.action)
        assertArrayEquals(storage, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        assertNull(answer)
        @Suppress("DEPRECATION")
        val fragment = activity.fragmentManager.findFragmentByTag(PermissionsFragment::class.java.name)
        // The system's answer: the user denies the second one
        fragment.onRequestPermissionsResult(100, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        AndroidHost.idle()
        assertEquals(listOf(PermissionResult(storage[0], true), PermissionResult(storage[1], false)), answer)
    }
}
