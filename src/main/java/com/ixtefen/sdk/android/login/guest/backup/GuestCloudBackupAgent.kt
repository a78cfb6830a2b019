/*
 * Connects the guest SharedPreferences file to Android's backup service. onCreate registers a
 * SharedPreferencesBackupHelper under the key "guest". Backup, restore and change notification all
 * do nothing unless guest cloud backup is enabled in MSDK configs.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import android.os.ParcelFileDescriptor
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage

/**
 * Backs up the guest shared preferences when cloud backup is enabled.
 */
internal class GuestCloudBackupAgent : BackupAgentHelper() {

    override fun onCreate() {
        SharedPreferencesBackupHelper(this, GuestSharedPrefStorage.SHARED_PREF_FILE_NAME).also {
            addHelper("guest", it)
        }
    }

    override fun onBackup(oldState: ParcelFileDescriptor, data: BackupDataOutput, newState: ParcelFileDescriptor) {
        // Returning before super skips the helper, so no guest preferences are written to the
        // backup while the flag is off.
        if (!MSDK.configs.guestLoginConfigs.enableCloudBackup) return
        super.onBackup(oldState, data, newState)
        Logger.d("onBackup")
    }

    override fun onRestore(data: BackupDataInput, appVersionCode: Int, newState: ParcelFileDescriptor) {
        // Likewise, a restore arriving while the flag is off leaves the local preferences
        // untouched.
        if (!MSDK.configs.guestLoginConfigs.enableCloudBackup) return
        super.onRestore(data, appVersionCode, newState)
        Logger.d("onRestore")
    }

    override fun onRestoreFinished() {
        super.onRestoreFinished()
        Logger.d("onRestoreFinished")
    }

    companion object {
        /**
         * Call this after the guest preferences change so the system schedules a backup;
         * dataChanged only queues a request and does not run the backup immediately.
         */
        fun notifyDataChanged() {
            if (!MSDK.configs.guestLoginConfigs.enableCloudBackup) return
            BackupManager.dataChanged(MSDK.application.packageName)
            Logger.d("notifyDataChanged: Backup requested.")
        }
    }
}
