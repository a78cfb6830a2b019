package com.ixtefen.sdk.android.storage

public interface StorageWriter {
    /**
     * Write map
     *
     * @return true when it was stored
     */
    public fun write(map: Map<String, String>): Boolean
}
