/*
 * Keeps the guest uid and password as user data on an Android AccountManager account whose type
 * joins the storage prefix, app id and app variant. The first write creates the account, and later
 * writes update its user data. read returns both keys, and clear removes the account. Exceptions
 * in lookup, read and write are reported and turned into null, an empty map or false instead of
 * being thrown.
 */
package com.ixtefen.sdk.android.login.guest.storage

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.storage.Storage
import com.ixtefen.sdk.android.utils.MetaDataProvider

class GuestAccountStorage(private val activity: Activity? = null) : BaseGuestStorage(), Storage {

    private val accountType: String
        get() = "${MSDK.getStorageNamePrefix()}${MetaDataProvider.appId}${MetaDataProvider.appVariant}"
    private val accountManager: AccountManager = AccountManager.get(MSDK.application)

    /**
     * Only the first account of this type is used. An exception is reported and gives null, which
     * callers treat as no account.
     */
    private fun getAccountFromAccountManager(): Account? {
        return try {
            accountManager.getAccountsByType(accountType).getOrNull(0)
        } catch (e: Exception) {
            ExceptionReporter.e(e)
            null
        }
    }

    private fun saveToAccountManager(map: Map<String, String>): Boolean {
        return try {
            getAccountFromAccountManager()?.takeIf { it.type == accountType }
                ?.apply {
                    map.forEach {
                        accountManager.setUserData(this, it.key, it.value)
                    }
                } ?: run {
                // With no existing account, one is created only when the map holds the uid key. It
                // is named by the uid, its password is set from the map, and the entries become
                // its initial user data. A password-only map, or delete's blanked map, creates
                // nothing, yet the method still returns true.
                if (map.containsKey(uidKey)) {
                    val uid = map[uidKey].orEmpty()
                    val password = map[passwordKey]
                    accountManager.addAccountExplicitly(
                        Account(uid, accountType),
                        password,
                        Bundle().apply {
                            map.forEach { putString(it.key, it.value) }
                        })
                }
            }

            true
        } catch (e: Exception) {
            ExceptionReporter.e(e)
            false
        }
    }

    override fun clear() {
        getAccountFromAccountManager()?.let { account ->
            if (account.type == accountType) {
                // The overload that takes an Activity is used only on Android 5 and above when an
                // activity was supplied. Otherwise the older overload is used.
                if (BuildEnv.Version.isAndroid5Above() && activity != null) {
                    accountManager.removeAccount(account, activity, null, null)
                } else {
                    accountManager.removeAccount(account, null, null)
                }
            }
        }
    }

    override fun delete(vararg keys: String) {
        // Entries are blanked rather than removed. For example, delete(uidKey) stores "" as the
        // uid user data on an existing account.
        val map = keys.associateWith { "" }
        write(map)
    }

    /**
     * Unlike the base version, this removes the whole account instead of blanking the two keys.
     */
    override fun deleteAccount() {
        clear()
    }

    override fun read(): Map<String, String> {
        try {
            val account = getAccountFromAccountManager()
            if (account != null && account.type == accountType) {
                // Missing user data reads as blank, so a found account always yields both keys. No
                // matching account yields an empty map.
                return mapOf(
                    uidKey to accountManager.getUserData(account, uidKey).orEmpty(),
                    passwordKey to accountManager.getUserData(account, passwordKey).orEmpty(),
                )
            }
        } catch (e: Exception) {
            ExceptionReporter.e(e)
        }
        return emptyMap()
    }

    override fun write(map: Map<String, String>): Boolean {
        return saveToAccountManager(map)
    }
}
