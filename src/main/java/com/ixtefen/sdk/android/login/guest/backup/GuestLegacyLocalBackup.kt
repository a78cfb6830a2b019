/*
 * Implements GuestLocalBackup over a legacy file in external storage that holds string key/value
 * pairs, using PersistentStorage bound to the activity's lifecycle scope. Writes, clears and
 * deletes require the write-storage permission, and read requires the read permission.
 * requestPermissions asks for both permissions and shows a rationale string.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.Manifest
import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.requestForPermissions
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.permission.PermissionUtils
import com.ixtefen.sdk.android.storage.PersistentStorage

internal class GuestLegacyLocalBackup(
    private val activity: Activity,
    dataParser: PersistentStorage.Parser
) : GuestLocalBackup {

    /**
     * Built lazily on first use, so neither the file nor the storage is touched until a backup
     * operation runs.
     */
    private val persistentStorage by lazy {
        PersistentStorage(activity.lifecycleScope, dataParser, GuestLocalBackupFileManager.v4LegacyFile.toFile())
    }

    /**
     * Without write permission, clear and delete silently do nothing and report no error.
     */
    override fun clear() {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.clear()
        }
    }

    override fun delete(vararg keys: String) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.delete(*keys)
        }
    }

    /**
     * Unlike read, this method reads the file without checking any permission.
     */
    override fun findBackAccount(callback: Callback<Map<String, String>>) {
        persistentStorage.read {
            callback.onResult(it)
        }
    }

    /**
     * Reports true when every requested permission is granted, and also when the result list is
     * empty.
     */
    override fun requestPermissions(callback: (Boolean) -> Unit) {
        activity.requestForPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            R.string.recover_guest_permission_rationale
        ) { results ->
            callback(results.isEmpty() || results.all { it.isGranted })
        }
    }

    override fun read(callback: Callback<Map<String, String>>) {
        if (PermissionUtils.checkReadExternalStoragePermission(activity, false)) {
            persistentStorage.read(callback)
        } else {
            // A missing permission is reported as USER_DENIED_REQUEST with no cause, and the user
            // is not prompted here.
            val error = CommonError.USER_DENIED_REQUEST.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
        }
    }

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.write(map, callback)
        } else {
            val error = CommonError.USER_DENIED_REQUEST.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
        }
    }
}
