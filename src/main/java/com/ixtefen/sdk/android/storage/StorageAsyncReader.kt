/*
 * Defines asynchronous reads, where reading one key is built on reading the whole map: it loads
 * every entry, picks out the key and passes failures through unchanged.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
public interface StorageAsyncReader {
    /**
     * Read map
     */
    public fun read(callback: Callback<Map<String, String>>)

    /**
     * Read key
     */
    public fun read(key: String, callback: Callback<String>) {
        read {
            // A missing key gives a successful empty string, not a failure.
            val output = when (it) {
                is Result.Success -> Result.Success(it.data[key].orEmpty())
                is Result.Failure -> it
            }

            callback.onResult(output)
        }
    }
}
