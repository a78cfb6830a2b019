/*
 * Builds the storage keys for a guest account's uid and password, and lets subclasses delete both.
 * The keys are getters, so the storage name prefix and the configured environment are read again
 * on every access. toMap puts a GuestAccount's values under those same keys.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDK.Environment
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.StorageDeleter

abstract class BaseGuestStorage : StorageDeleter {
    /**
     * Blanks both entries for the current environment through the subclass's delete.
     */
    override fun deleteAccount() = delete(uidKey, passwordKey)

    companion object {
        private val GUEST_UID_KEY: String
            get() = "${MSDK.getStorageNamePrefix()}.guest_uid"

        private val GUEST_UID_KEY_SANDBOX: String
            get() = "${MSDK.getStorageNamePrefix()}.guest_uid_sandbox"

        private val GUEST_PASSWORD_KEY: String
            get() = "${MSDK.getStorageNamePrefix()}.guest_password"

        private val GUEST_PASSWORD_KEY_SANDBOX: String
            get() = "${MSDK.getStorageNamePrefix()}.guest_password_sandbox"

        // PRODUCTION selects the plain key and any other environment selects the _sandbox key, so
        // changing environment changes which stored values are seen.
        @get:JvmName("getUIDKey")
        val uidKey: String
            get() = when (MSDK.configs.environment) {
                Environment.PRODUCTION -> GUEST_UID_KEY
                else -> GUEST_UID_KEY_SANDBOX
            }

        val passwordKey: String
            get() = when (MSDK.configs.environment) {
                Environment.PRODUCTION -> GUEST_PASSWORD_KEY
                else -> GUEST_PASSWORD_KEY_SANDBOX
            }

        fun GuestAccount.toMap(): Map<String, String> {
            return mapOf(
                uidKey to uid,
                passwordKey to password
            )
        }
    }
}
