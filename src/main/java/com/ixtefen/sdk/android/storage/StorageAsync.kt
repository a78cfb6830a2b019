package com.ixtefen.sdk.android.storage

/**
 * Key/value storage whose reads and writes report through callbacks.
 */
public interface StorageAsync : StorageAsyncReader, StorageAsyncWriter, StorageDeleter
