/*
 * Keeps the guest uid and password in a local backup. On Android 11 and above this is
 * GuestDefaultLocalBackup, and below it is GuestLegacyLocalBackup, each given a GuestDataParser.
 * Reads, writes, deletes, clear and permission requests are passed unchanged to that backup and
 * answer through callbacks. findBackAccount first asks for the backup permissions, then reads the
 * saved entries and builds a GuestAccount from the current environment's keys.
 */
package com.ixtefen.sdk.android.login.guest.storage

import android.app.Activity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.guest.backup.GuestDefaultLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLegacyLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackupPermissions
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.PersistentStorage
import com.ixtefen.sdk.android.storage.StorageAsync
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A backup can be passed in to replace the default that is chosen by Android version.
 */
internal class GuestPersistentStorage(
    activity: Activity,
    private val localBackup: GuestLocalBackup = if (BuildEnv.Version.isAndroid11orAbove())
        GuestDefaultLocalBackup(activity, GuestDataParser())
    else
        GuestLegacyLocalBackup(activity, GuestDataParser()),
) : BaseGuestStorage(), StorageAsync, GuestLocalBackupPermissions {

    /*
     * Converts between the key map and its JSON form, e.g.
     * {
     *     "guest_account_info" : {
     *         "guest_uid_sandbox": "1233456",
     *         "guest_password_sandbox": "1234abcdef"
     *     }
     * }
     */
    private class GuestDataParser : PersistentStorage.Parser {
        /**
         * Reads the entries of the guest_account_info object. Any failure, such as invalid JSON, a
         * missing object or a non-primitive value, yields an empty map instead of throwing.
         */
        override fun serialize(content: String): Map<String, String> {
            return runCatching {
                JsonParser.parseString(content).asJsonObject
                    .get(GUEST_ACCOUNT_INFO_JSON_KEY)
                    .asJsonObject
                    .entrySet()
                    .associate {
                        it.key to it.value.asString
                    }
            }.getOrDefault(emptyMap())
        }

        /**
         * Gson turns the map into an object placed under guest_account_info. Any error yields an
         * empty string.
         */
        override fun deserialize(map: Map<String, String>): String {
            return runCatching {
                val gson = GsonFactory.gson
                val data = gson.toJsonTree(map)
                val jsonObject = JsonObject().apply {
                    add(GUEST_ACCOUNT_INFO_JSON_KEY, data)
                }
                gson.toJson(jsonObject)
            }.getOrDefault("")
        }
    }

    /**
     * Clears the whole backup rather than blanking only the current environment's two keys, as the
     * base version does.
     */
    override fun deleteAccount() {
        clear()
    }

    fun findBackAccount(
        callback: Callback<GuestAccount>,
    ) = requestPermissions { hasPermission ->
        if (!hasPermission) {
            // On denial the callback gets USER_DENIED_REQUEST and the backup is never read.
            callback.onResult(
                Result.Failure(
                    CommonError.USER_DENIED_REQUEST.withCauseMessage(
                        null
                    )
                )
            )
        } else localBackup.findBackAccount { result ->
            callback.onResult(
                when (result) {
                    is Result.Success -> Result.Success(
                        data = result.data.let {
                            // Missing keys become blank fields. Entries saved only under the
                            // sandbox keys, read while in PRODUCTION, give a GuestAccount with
                            // blank uid and password.
                            GuestAccount(
                                uid = it[uidKey].orEmpty(),
                                password = it[passwordKey].orEmpty()
                            )
                        }
                    )

                    is Result.Failure -> result
                }
            )
        }
    }

    /**
     * This and the members below forward to localBackup unchanged, so their results, errors and
     * threading come from it.
     */
    override fun read(callback: Callback<Map<String, String>>) =
        localBackup.read(callback)

    override fun write(key: String, value: String, callback: Callback<String>) =
        localBackup.write(key, value, callback)

    override fun read(key: String, callback: Callback<String>) =
        localBackup.read(key, callback)

    override fun write(map: Map<String, String>, callback: Callback<String>) =
        localBackup.write(map, callback)

    override fun clear() = localBackup.clear()

    override fun delete(vararg keys: String) =
        localBackup.delete(*keys)

    override fun requestPermissions(callback: (Boolean) -> Unit) =
        localBackup.requestPermissions(callback)

    companion object {
        private const val GUEST_ACCOUNT_INFO_JSON_KEY = "guest_account_info"
    }
}
