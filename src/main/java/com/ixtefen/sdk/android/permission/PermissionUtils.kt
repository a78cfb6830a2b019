/*
 * Checks and requests Android runtime permissions for an activity, a fragment or an
 * ActivityResultLauncher. Each public request overload builds a requester lambda and hands it to
 * the private requestPermissions. That method first checks every name, then either calls the
 * requester directly or shows a rationale dialog that calls it later. The returned list reflects
 * the state before any prompt, so callers must take the final outcome from the matching result
 * callback. The storage and phone-state helpers wrap checkPermissionGranted with version checks
 * and default flags.
 */
package com.ixtefen.sdk.android.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

object PermissionUtils {

  /**
   * True whenever defaultGranted is set, otherwise only when BuildEnv reports Android 11 or above,
   * so the real WRITE_EXTERNAL_STORAGE check is skipped in both cases.
   */
  private fun checkWriteExternalStorageCompat(defaultGranted: Boolean): Boolean {
    return defaultGranted || BuildEnv.Version.isAndroid11orAbove()
  }

  private fun requestPermissions(
    activity: Activity,
    request: PermissionRequest,
    requester: () -> Unit
  ): List<PermissionResult> {
    val permissionResults = request.names.map {
      val isPermissionGranted = checkPermissionGranted(activity, it)
      PermissionResult(it, isPermissionGranted)
    }
    // Nothing is requested when every name is already granted, which includes an empty name list.
    val shouldRequest = permissionResults.any { !it.isGranted }
    val permissionRationaleRes = request.rationaleRes
    if (shouldRequest){
      // A rationaleRes of 0 disables the dialog; otherwise the dialog also needs the SDK config
      // flag and at least one permission for which the system asks to show a rationale.
      val shouldShowRequest = permissionRationaleRes != 0
          && MSDK.configs.enablePermissionRationaleDialog
          && permissionResults.isNotEmpty()
          && permissionResults.any { shouldShowRationale(activity, it.name) }
      if (shouldShowRequest) {
        showRationaleDialog(activity, permissionRationaleRes, requester)
      } else {
        requester()
      }
    }
    return permissionResults
  }

  /**
   * Treated as granted without asking the system when BuildEnv does not report Android 6 or above.
   */
  fun checkPermissionGranted(context: Context, permissionName: String): Boolean {
    return !BuildEnv.Version.isAndroid6orAbove() || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
      context,
      permissionName
    )
  }

  fun checkReadExternalStoragePermission(context: Context, alreadyCheckWriteExternalStorageGranted: Boolean = true): Boolean {
    return if (alreadyCheckWriteExternalStorageGranted){
      true
    } else {
      checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
  }

  fun checkReadPhoneStatePermission(context: Context): Boolean {
    // Returns false when BuildEnv reports Android 10 or above, even if the permission is held.
    return !BuildEnv.Version.isAndroid10orAbove() && checkPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
  }

  fun checkWriteExternalStoragePermission(context: Context, defaultGranted: Boolean = true): Boolean {
    return if (checkWriteExternalStorageCompat(defaultGranted)) {
      true
    } else {
      checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
  }

  fun requestPermissions(
    activity: Activity,
    request: PermissionRequest,
    requestCode: Int = 0
  ): List<PermissionResult> {
    return requestPermissions(
      activity,
      request
    ) {
      ActivityCompat.requestPermissions(activity, request.names, requestCode)
    }
  }

    fun requestPermissions(
        fragment: Fragment,
        request: PermissionRequest,
        requestCode: Int = 0
    ): List<PermissionResult> {
        // Throws if the fragment is not attached to an activity.
        val activity = fragment.activity!!
        return requestPermissions(
            activity,
            request
        ) {
            if (BuildEnv.Version.isAndroid6orAbove()) {
                // Requesting through the fragment routes the result to its own
                // onRequestPermissionsResult instead of the activity's.
                fragment.requestPermissions(request.names, requestCode)
            } else {
                ActivityCompat.requestPermissions(activity, request.names, requestCode)
            }
        }
    }

  fun requestPermissions(
    activity: Activity,
    request: PermissionRequest,
    launcher: ActivityResultLauncher<Array<String>>
  ): List<PermissionResult> {
    return requestPermissions(
      activity,
      request
    ) {
      launcher.launch(request.names)
    }
  }

  @JacocoExcludeGenerated
  private fun showRationaleDialog(
    activity: Activity,
    @StringRes stringRes: Int,
    requester: () -> Unit
  ) {
    AlertDialog.Builder(activity)
      .setMessage(stringRes)
      .setPositiveButton(R.string.okay) { dialogInterface, _ ->
        dialogInterface.dismiss()
        // The request starts from the OK button; cancelling the dialog with back or an outside tap
        // requests as well.
        requester()
      }
      .setOnCancelListener { requester() }
      .show()
  }

  @JacocoExcludeGenerated
  private fun shouldShowRationale(activity: Activity, permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
  }


}
