/*
 * Defines asynchronous writes, where writing one key wraps it in a single-entry map and passes it
 * to the map write, so implementers only supply that one method.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
public interface StorageAsyncWriter {
    /**
     * Write map
     */
    public fun write(map: Map<String, String>, callback: Callback<String>)

    /**
     * Write key
     */
    public fun write(key: String, value: String, callback: Callback<String>) = write(mapOf(key to value), callback)
}
