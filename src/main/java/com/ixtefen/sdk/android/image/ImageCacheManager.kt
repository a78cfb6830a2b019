/*
 * Resolves bitmaps for a URI and an optional size by checking memory first, then disk, then
 * decoding through UriUtils. Disk hits are promoted to memory. getOrPut stores results to both
 * layers for network URLs and to memory otherwise. Keys include the size, so calls must pass
 * matching sizes.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import android.webkit.URLUtil
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.UriUtils

@JacocoExcludeGenerated
object ImageCacheManager {
    private val memoryCache = ImageMemoryCache()
    private val diskCache = ImageDiskCache()

    private fun generateKey(uri: Uri, size: Size?): String {
        return CacheKeyGenerator.generateKey(uri, size)
    }

    private suspend fun get(key: String, uri: Uri, size: Size?): Bitmap? {
        // Decoding through UriUtils runs only on a miss in both layers.
        return getFromCache(key) ?: UriUtils.imageUriToBitmap(uri, size)
    }

    private suspend fun getFromCache(key: String): Bitmap? {
        return memoryCache.get(key) ?: diskCache.get(key)?.also { memoryCache.put(key, it) }
    }

    private suspend fun putIntoCache(key: String, value: Bitmap) {
        memoryCache.put(key, value)
        diskCache.put(key, value)
    }

    suspend fun getOrPut(uri: Uri, size: Size?): Bitmap? {
        val key = generateKey(uri, size)

        // Also runs on cache hits, rewriting the same entry to memory and, for network URLs, to
        // disk.
        return get(key, uri, size)?.also { bitmap ->
            // Only network images are persisted to disk
            if (URLUtil.isNetworkUrl(uri.toString())) {
                putIntoCache(key, bitmap)
            } else {
                memoryCache.put(key, bitmap)
            }
        }
    }

    suspend fun put(uri: Uri, size: Size?, bitmap: Bitmap) {
        putIntoCache(key = generateKey(uri, size), value = bitmap)
    }

    suspend fun remove(uri: Uri, size: Size?): Boolean {
        val key = generateKey(uri, size)

        val removedFromMemory = memoryCache.remove(key)
        // Both removals run before the OR, so neither layer keeps a stale entry.
        val removedFromDisk = diskCache.remove(key)

        return removedFromMemory || removedFromDisk
    }

    /**
     * Unlike getOrPut, this returns a freshly decoded bitmap without caching it.
     */
    suspend fun get(uri: Uri, size: Size?): Bitmap? {
        val key = generateKey(uri, size)

        return get(key, uri, size)
    }
}
