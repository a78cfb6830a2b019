package com.ixtefen.sdk.android.storage

/**
 * Synchronous key/value storage.
 */
public interface Storage : StorageReader, StorageWriter, StorageDeleter
