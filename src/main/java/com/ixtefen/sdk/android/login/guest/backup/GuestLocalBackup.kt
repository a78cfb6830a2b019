package com.ixtefen.sdk.android.login.guest.backup

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.storage.StorageAsync

/**
 * The guest account's backup file outside the app, which outlives the app's data.
 */
internal interface GuestLocalBackup : StorageAsync, GuestLocalBackupPermissions {
    /**
     * Reads a backup file the player picks.
     */
    fun findBackAccount(callback: Callback<Map<String, String>>)
}

internal interface GuestLocalBackupPermissions {
    fun requestPermissions(callback: (Boolean) -> Unit)
}
