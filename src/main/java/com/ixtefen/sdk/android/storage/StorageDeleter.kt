package com.ixtefen.sdk.android.storage

public interface StorageDeleter {
    public fun clear()

    public fun delete(vararg keys: String)

    /**
     * Storages that hold an account remove its keys here; others keep their data.
     */
    public fun deleteAccount() {}
}
