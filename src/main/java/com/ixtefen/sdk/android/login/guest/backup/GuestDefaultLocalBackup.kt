/*
 * Keeps a guest account backup as one AES-encrypted file in shared external storage through
 * MediaStore, so it can be read back later. write adds SDK, package and device fields to the
 * caller's map, turns it into a string with dataParser, and saves it. Each save first deletes the
 * file that the MediaStore query finds. read and findBackAccount decrypt, parse and strip those
 * added fields before the caller sees them. Each entry point launches on the activity's
 * lifecycleScope, moves file work to MSDKDispatchers.IO and reports through a Callback.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.PersistentStorage
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Activity supplies the content resolver, the coroutine scope and the host for the find-back
 * picker.
 */
@JacocoExcludeGenerated
internal class GuestDefaultLocalBackup(
    internal val activity: Activity,
    private val dataParser: PersistentStorage.Parser
) : GuestLocalBackup, CoroutineScope by activity.lifecycleScope {

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        launch(Dispatchers.Main.immediate) {
            val newData = map.toMutableMap()
            newData[MSDK_VERSION_CODE_KEY] = "224"
            newData[PACKAGE_NAME_KEY] = MSDK.application.packageName
            newData[DEVICE_ID_KEY] = DeviceIdManager.getDeviceId()
            // Despite its name, deserialize here turns the map into the string that is stored.
            val dataStr = dataParser.deserialize(newData)
            val success = saveAccountDataAsync(dataStr)
            val result = when (success) {
                true -> Result.SUCCESS
                // Any failure in saveAccountDataAsync, including a null insert URI or stream, ends
                // up as this single UNSUPPORTED_OPERATION error.
                false -> Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Failed to write to external storage"))
            }
            callback.onResult(result)
        }
    }

    override fun delete(vararg keys: String) {
        launch(Dispatchers.Main.immediate) {
            val dataStr = readAccountDataAsync()
            // With no file, or an empty one, there is nothing to remove and nothing is rewritten.
            if (dataStr.isBlank()) return@launch
            // The stored text is parsed as a JSON object here rather than through dataParser, then
            // written back with GsonFactory.
            val newData = JsonParser.parseString(dataStr).asJsonObject
            keys.forEach { newData.remove(it) }
            val dataStrRemoved = GsonFactory.gson.toJson(newData)
            saveAccountDataAsync(dataStrRemoved)
        }
    }

    override fun read(callback: Callback<Map<String, String>>) {
        launch(Dispatchers.Main.immediate) {
            val dataStr = readAccountDataAsync()
            val userData = convertAccountData(dataStr)
            // Added fields are stripped, so a stored map of {uid, device_id, package_name,
            // msdk_version_code} comes back as {uid}.
            callback.onResult(Result.Success(trimAccountData(userData)))
        }
    }

    override fun findBackAccount(callback: Callback<Map<String, String>>) {
        FindBackGuestProxyActivity.request(activity) { result ->
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                when (result!!) {
                    is Result.Success<Uri> -> {
                        // Reads from the URI the user picked, which may not be the file that
                        // getAccountFileUri would find.
                        val dataStr = readAccountDataAsync(result.data)
                        // If the file fails verification, convertAccountData returns an empty map,
                        // and the caller still receives a Success.
                        val userData = convertAccountData(dataStr) {
                            verifyFindBackAccount(
                                deviceId = it[DEVICE_ID_KEY] ?: "",
                                packageName = it[PACKAGE_NAME_KEY] ?: ""
                            )
                        }
                        callback.onResult(Result.Success(trimAccountData(userData)))
                    }

                    is Result.Failure -> {
                        callback.onResult(result)
                    }
                }
            }
        }
    }

    override fun clear() {
        launch(Dispatchers.Main.immediate) {
            clearAccountDataAsync()
        }
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        // Grants permission at once without asking, since writes go through MediaStore.
        callback(true)
    }

    private suspend fun saveAccountDataAsync(accountData: String): Boolean {
        // Removing the file the query finds first keeps repeated saves from piling up matching
        // entries.
        clearAccountDataAsync()

        return withContext(MSDKDispatchers.IO) {
            try {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, GuestLocalBackupFileManager.file.fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, GuestLocalBackupFileManager.relativeFilePath)
                    put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, activity.packageName)
                }
                val resolver = activity.contentResolver
                val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)
                    ?: return@withContext false
                val stream = resolver.openOutputStream(uri)
                    ?: return@withContext false

                stream.use {
                    // The payload is encrypted with the app key from metadata, and
                    // readAccountDataAsync reverses this.
                    it.write((SecurityUtils.encryptAES(accountData, MetaDataProvider.appKey).toByteArray()))
                    it.flush()
                }
                return@withContext true
            } catch (e: Exception) {
                return@withContext false
            }
        }
    }

    private suspend fun readAccountDataAsync(): String {
        val uri = getAccountFileUri()

        return readAccountDataAsync(uri)
    }

    internal suspend fun readAccountDataAsync(uri: Uri?): String {
        // A null URI, or a null input stream, yields an empty string, which callers treat as no
        // backup.
        return uri?.let { givenUri ->
        withContext(MSDKDispatchers.IO) {
            activity.contentResolver.openInputStream(givenUri)?.use { stream ->
                stream.bufferedReader().use {
                    val appKey = MetaDataProvider.appKey
                    val dataStr = it.readText()
                    // If decryption gives an empty string, the raw text is returned, so content
                    // that is not encrypted is still readable.
                    SecurityUtils.decryptAES(dataStr, appKey).ifEmpty {dataStr}
                }
            }
        }
        }
            ?: ""
    }

    private suspend fun clearAccountDataAsync() {
        // With no matching file there is nothing to delete, and this returns without touching IO.
        val fileUri = getAccountFileUri() ?: return
        withContext(MSDKDispatchers.IO) {
            activity.contentResolver.delete(fileUri, null, null)
        }
    }

    private suspend fun getAccountFileUri() = withContext(MSDKDispatchers.IO) {
        // Only the first row is used, so if several files match, only that one is returned, and
        // clearAccountDataAsync deletes only that one.
        getAccountFileCursor()?.use {
            if (it.moveToFirst()) {
                val uri = MediaStore.Files.getContentUri("external")
                val idColumn = it.getColumnIndex(MediaStore.MediaColumns._ID)
                if (idColumn >= 0) {
                    return@withContext ContentUris.withAppendedId(uri, it.getLong(idColumn))
                }
            }
        }

        return@withContext null
    }

    private suspend fun getAccountFileCount() = withContext(MSDKDispatchers.IO) {
        getAccountFileCursor()?.use {
            return@withContext it.count
        }

        return@withContext 0
    }

    private suspend fun getAccountFileCursor(): Cursor? = withContext(MSDKDispatchers.IO) {
        // The name is matched by prefix, the backup file name without its extension followed by
        // any text, while the relative path must match exactly.
        val selection =
            "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
        val selectionArgs = arrayOf("${GuestLocalBackupFileManager.file.toFile().nameWithoutExtension}%", GuestLocalBackupFileManager.relativeFilePath)
        val columns = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH
        )
        // The caller owns the returned cursor and must close it, which the callers here do with
        // use.
        activity.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            columns,
            selection,
            selectionArgs,
            null
        )
    }

    internal fun trimAccountData(dataMap: Map<String, String>): Map<String, String> {
        val appInfoRemovedData = dataMap.toMutableMap()
        appInfoRemovedData.remove(MSDK_VERSION_CODE_KEY)
        appInfoRemovedData.remove(PACKAGE_NAME_KEY)
        appInfoRemovedData.remove(DEVICE_ID_KEY)
        return appInfoRemovedData
    }

    /**
     * The default validator accepts every map, so read applies no check, and only findBackAccount
     * passes one.
     */
    internal suspend fun convertAccountData(dataStr: String, validate: suspend (Map<String, String>) -> Boolean = { true } ): Map<String, String> {
        val dataMap = dataParser.serialize(dataStr)
        if (validate(dataMap)) return dataMap
        return emptyMap()
    }

    internal suspend fun verifyFindBackAccount(deviceId: String, packageName: String): Boolean {
        // When backup file verification is off in the guest login configs, every file passes.
        if (!MSDK.configs.guestLoginConfigs.enableBackupFileVerification) return true
        // An empty stored value skips its check, so a file without device_id or package_name still
        // passes, while a device id from another device fails.
        if (deviceId.isNotEmpty() && deviceId != DeviceIdManager.getDeviceId()) return false
        if (packageName.isNotEmpty() && packageName != MSDK.application.packageName) return false
        return true
    }

    companion object {
        private const val MSDK_VERSION_CODE_KEY = "msdk_version_code"
        private const val PACKAGE_NAME_KEY = "package_name"
        private const val DEVICE_ID_KEY = "device_id"
    }
}
