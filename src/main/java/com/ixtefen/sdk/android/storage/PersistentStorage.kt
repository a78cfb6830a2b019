/*
 * Keeps a string-to-string map in one file, turning it into text and back through the supplied
 * Parser and reporting results through callbacks. Whether the file is encrypted is fixed once, at
 * construction, by TextFileFactory. Reads and writes launch on the given scope with
 * Dispatchers.Main.immediate and await the TextFile's async calls. Delete reads the whole map,
 * removes the keys and writes the file again. Clear runs on the caller's thread.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.asMutableMap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PersistentStorage(
    private val coroutineScope: CoroutineScope,
    private val parser: Parser,
    externalFile: File,
    requiresEncryption: Boolean = false,
) : StorageAsync {

    private val textFile: TextFile = TextFileFactory.createTextFile(externalFile, requiresEncryption)

    override fun read(callback: Callback<Map<String, String>>) {
        readFromExternalAsync(callback)
    }

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        writeToExternal(map, callback)
    }

    /**
     * The callback is optional so that delete can rewrite the file without reporting back.
     */
    private fun writeToExternal(map: Map<String, String>, callback: Callback<String>? = null) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // Only an exact true counts as success; any other result is reported as an
            // UNSUPPORTED_OPERATION failure.
            val success = textFile.writeTextAsync(parser.deserialize(map))
            callback?.onResult(
                if (success == true) Result.SUCCESS
                else Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Failed to write to external storage")))
        }
    }

    private fun readFromExternalAsync(callback: Callback<Map<String, String>>) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // A missing file is reported as FILE_NOT_FOUND rather than as an empty map, so delete
            // on a missing file writes nothing.
            if (!textFile.exists()) {
                callback.onResult(Result.Failure(CommonError.FILE_NOT_FOUND.withCauseMessage(null)))
                return@launch
            }

            val content = textFile.readTextAsync()
            // A null read becomes an empty string, so the parser always receives non-null text.
            callback.onResult(Result.Success(parser.serialize(content.orEmpty())))
        }
    }

    override fun delete(vararg keys: String) {
        readFromExternalAsync { result ->
            if (result is Result.Success) {
                val map = result.data.asMutableMap()
                var removed = false
                // The flag is set only if at least one key was present; for example, deleting "a"
                // and "b" from {a=1} rewrites the file as {}, while deleting "c" writes nothing.
                keys.forEach { if (map.remove(it) != null) removed = true }
                if (removed) {
                    writeToExternal(map)
                }
            }
        }
    }

    override fun clear() {
        // This uses neither the coroutine scope nor a callback, so it can run before a launched
        // write that is still pending.
        if (textFile.exists()) {
            textFile.delete()
        }
    }

    /**
     * deserialize is the map-to-text direction used by writes, and serialize is the reverse used
     * by reads, so the two must round-trip.
     */
    interface Parser {
        /**
         * parse [data] to be stored in file
         */
        fun deserialize(data: Map<String, String>): String

        /**
         * deserialize [content] to stored input
         */
        fun serialize(content: String): Map<String, String>
    }
}
