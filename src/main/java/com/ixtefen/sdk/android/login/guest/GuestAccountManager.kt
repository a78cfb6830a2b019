/*
 * Keeps one guest uid and password in three stores. SharedPref is the primary store and the only
 * one read for UID and password. Saves go to SharedPref first, and the secondary stores are
 * written only if that succeeds. Restores read from the persistent store and copy the result back
 * into SharedPref and the account store. Every save or delete notifies the cloud backup agent so
 * it picks up the change.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.guest.backup.GuestCloudBackupAgent
import com.ixtefen.sdk.android.login.guest.storage.BaseGuestStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestAccountStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestPersistentStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.StorageWriter

class GuestAccountManager(activity: Activity) {

  /**
   * All three stores are lazy, so a store is built only when a method first uses it.
   */
  private val guestPersistentStorage by lazy { GuestPersistentStorage(activity) }
  private val guestAccountStorage by lazy { GuestAccountStorage(activity) }
  private val guestSharedPrefStorage by lazy { GuestSharedPrefStorage() }

  fun hasGuestAccount(): Boolean {
    // An empty uid in SharedPref means there is no guest; the password is not checked.
    return UID.isNotEmpty()
  }

  val password: String
    get() = guestSharedPrefStorage.password

  val UID: String
    get() = guestSharedPrefStorage.UID

  fun requestPermissions(callback: (Boolean) -> Unit) {
    guestPersistentStorage.requestPermissions(callback)
  }

  fun deleteAccount(): String {
    // The uid is read before the stores are cleared so it can still be returned. It is empty when
    // there was no guest.
    val uid = UID
    for (storage in listOf(
        guestSharedPrefStorage,
        guestPersistentStorage,
        guestAccountStorage)) {
      storage.deleteAccount()
    }
    GuestCloudBackupAgent.notifyDataChanged()
    return uid
  }

  /**
   * If the uid is a valid number, store uid + password to SharedPref and the secondary storages.
   *
   * @return true if the uid and password are stored to SharePref successfully.
   */
  fun saveAccount(account: GuestAccount): Boolean {
    // Only an unsigned number passes: "123" continues, while "-1", "" and "abc" return false
    // before any store is written.
    val uid = account.uid.toULongOrNull() ?: return false

    val saved = saveAccount(guestSharedPrefStorage, account)
    if (saved) {
      // The secondary writes run with the default no-op callback, so their outcome never affects
      // the returned value.
      saveAccountToSecondaryStorage(account)
      GuestCloudBackupAgent.notifyDataChanged()
    }

    return saved
  }

  /**
   * @return true if the uid and password are stored to target storage successfully.
   */
  private fun saveAccount(writer: StorageWriter, account: GuestAccount): Boolean {
    return writer.write(with(BaseGuestStorage) { account.toMap() })
  }

  /**
   * Save uid and password to secondary storages
   */
  private fun saveAccountToSecondaryStorage(
      account: GuestAccount,
      callback: Callback<GuestAccount> = Callback { }
  ) {
    // An invalid account fails with INVALID_PARAMETERS before either secondary store is written.
    if (account.isValid().not()) {
      callback.onResult(
          Result.Failure(
              CommonError.INVALID_PARAMETERS.withCauseMessage("Guest uid or password is empty")))
      return
    }

    // The account store is written whatever the backup flag says, and its result is ignored.
    saveAccount(guestAccountStorage, account)

    if (MSDK.configs.guestLoginConfigs.enableLocalBackup) {
      // The persistent write reports through its callback, and a success is mapped to the saved
      // account for the caller.
      guestPersistentStorage.write(with(BaseGuestStorage) { account.toMap() }) { writeToAccountResult ->
        val result = when (writeToAccountResult) {
          is Result.Success -> Result.Success(account)
          is Result.Failure -> writeToAccountResult
        }
        callback.onResult(result)
      }
    } else {
      callback.onResult(Result.Success(account))
    }

  }

  fun backupAccount(callback: Callback<GuestAccount>) {
    requestPermissions { yes ->
      if (yes) {
        // Backs up whatever SharedPref currently holds. With no guest saved, the validity check
        // above fails it.
        saveAccountToSecondaryStorage(guestSharedPrefStorage.account, callback)
      } else {
        callback.onResult(Result.Failure(CommonError.USER_DENIED_REQUEST.withCauseMessage(null)))
      }
    }

  }

  fun findBackAccount(callback: Callback<GuestAccount>) {
    // Recovery works only through the persistent store. With the flag off it fails at once,
    // without a read.
    if (MSDK.configs.guestLoginConfigs.enableLocalBackup) {
      Logger.d("find back guest via local")
      guestPersistentStorage.findBackAccount { findBackResult ->
        val restoredAccount = when (findBackResult) {
          is Result.Success -> {
            val account = findBackResult.data
            if (account.isValid().not()) {
              Result.Failure(
                  CommonError.INVALID_PARAMETERS.withCauseMessage("Guest uid or password is empty"))
            } else {
              // A restored account is copied to SharedPref first. It goes to the account store
              // only if that write succeeds, and the persistent store, its source, is left as it
              // is.
              val saved = saveAccount(guestSharedPrefStorage, account)
              if (saved) {
                saveAccount(guestAccountStorage, account)
                Result.Success(account)
              } else {
                Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Restore guest account failed"))
              }
            }
          }
          is Result.Failure -> findBackResult
        }
        callback.onResult(restoredAccount)
      }
    } else {
      callback.onResult(
          Result.Failure(
              CommonError.INVALID_PARAMETERS.withCauseMessage(
                  "enableLocalBackup is false in the MSDK.configs")))
    }
  }
}
