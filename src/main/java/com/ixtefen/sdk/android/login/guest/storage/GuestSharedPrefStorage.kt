/*
 * Keeps the guest account in an unencrypted SharedPreferences file, passing every Storage call to
 * one SharedPrefStorage. UID, password and account read the keys from BaseGuestStorage on each
 * access, so they show the file's current contents.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.SharedPrefStorage
import com.ixtefen.sdk.android.storage.Storage

/**
 * The guest account's first store. It stays plain, so that the cloud backup can carry it.
 */
class GuestSharedPrefStorage : BaseGuestStorage(), Storage {

    /**
     * Changing this file name would make accounts stored under the old name unreadable.
     */
    private val storage = SharedPrefStorage(SHARED_PREF_FILE_NAME, isEncrypted = false)

    val UID: String get() = read(uidKey)

    val password: String get() = read(passwordKey)

    val account: GuestAccount get() = GuestAccount(UID, password)

    override fun read(): Map<String, String> = storage.read()

    override fun read(key: String): String = storage.read(key)

    override fun write(map: Map<String, String>): Boolean = storage.write(map)

    override fun clear() = storage.clear()

    override fun delete(vararg keys: String) = storage.delete(*keys)

    companion object {
        const val SHARED_PREF_FILE_NAME = "msdk_guest_account"
    }
}
