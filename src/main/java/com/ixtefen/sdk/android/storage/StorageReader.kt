package com.ixtefen.sdk.android.storage

public interface StorageReader {
    /**
     * Read map
     */
    public fun read(): Map<String, String>

    /**
     * Read key, "" when it is missing
     */
    public fun read(key: String): String = read()[key].orEmpty()
}
