/*
 * Runs a permission request from a fragment added to an activity and hands the results to a
 * callback. request() puts the PermissionRequest into the arguments, sets the callback and then
 * adds the fragment. onCreate reads the request back and asks PermissionUtils to request it.
 * Results reach onRequestPermissionsResult either from the system or directly from onCreate, and
 * that method invokes the callback and finishes the fragment.
 */
package com.ixtefen.sdk.android.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.addFragment
import com.ixtefen.sdk.android.exts.finish

@JacocoExcludeGenerated
class PermissionsFragment : Fragment() {

  /**
   * Set only by request(); it is not kept in the arguments, so an instance built any other way
   * reports to nobody.
   */
  private var callback: ActivityResultCallback<List<PermissionResult>>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val request = arguments?.let {
      if (BuildEnv.Version.isAndroid13orAbove()) {
        it.getParcelable(EXTRA_PERMISSIONS, PermissionRequest::class.java)
      } else {
        @Suppress("DEPRECATION")
        (it.getParcelable<Parcelable>(EXTRA_PERMISSIONS) as? PermissionRequest)
      }
    }
    if (request == null) {
      // A missing request still completes, passing an empty list to the callback.
      onRequestPermissionsResult(REQUEST_PERMISSION_CODE, arrayOf(), IntArray(0))
    } else {
      val results = PermissionUtils.requestPermissions(this, request, REQUEST_PERMISSION_CODE)
      // A system request is pending; the result arrives through onRequestPermissionsResult.
      if (results.any { !it.isGranted }) return
      val names = results.map { it.name }.toTypedArray()
      val grantedResults = results.map { if (it.isGranted) PackageManager.PERMISSION_GRANTED else -1 }.toIntArray()
      onRequestPermissionsResult(REQUEST_PERMISSION_CODE, names, grantedResults)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    if (requestCode != REQUEST_PERMISSION_CODE) return
    // Names and grant codes pair by index, e.g. [CAMERA] with [0] gives CAMERA granted, since
    // PERMISSION_GRANTED is 0.
    val results = permissions.mapIndexed { i, p -> PermissionResult(p, grantResults[i]) }
    callback?.onActivityResult(results)
    finish()
  }

  companion object {
    private const val REQUEST_PERMISSION_CODE = 100
    private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"

    fun request(activity: Activity, request: PermissionRequest, onResult: ActivityResultCallback<List<PermissionResult>>) {
      val fragment = PermissionsFragment()
      val args = Bundle()
      args.putParcelable(EXTRA_PERMISSIONS, request)
      fragment.arguments = args
      fragment.callback = onResult
      activity.addFragment(fragment)
    }
  }
}
