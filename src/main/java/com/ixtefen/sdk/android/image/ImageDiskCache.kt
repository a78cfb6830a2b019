/*
 * Keeps bitmaps as encoded bytes in a size-bounded DiskLruCache with one value per key. Every disk
 * operation runs on the MSDK IO dispatcher. get decodes the stored bytes, put encodes then commits
 * and flushes, and remove deletes the entry.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.exts.toBytes
import com.ixtefen.sdk.android.log.Logger
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import kotlinx.coroutines.withContext

@JacocoExcludeGenerated
internal class ImageDiskCache(cacheDir: File) : ImageCache {

    /**
     * Defaults to the "cache_images" folder under the SDK cache directory.
     */
    internal constructor(cacheDirName: String = "cache_images") : this(
        File(MSDK.application.getMSDKCacheDir(), cacheDirName),
    )

    /**
     * Byte limit; entries are evicted least recently used first.
     */
    private val maxDiskCacheSize: Long = 50_000_000L
    /**
     * Changing this discards existing entries on open.
     */
    private val diskCacheVersion = 1

    // Disk LRU cache: open(directory, appVersion, valueCount, maxSize)
    private val diskLruCache = DiskLruCache.open(
        cacheDir,
        diskCacheVersion,
        1,
        maxDiskCacheSize,
    )

    /**
     * Runs after diskLruCache is opened, since initializers run in declaration order; failure is
     * only logged.
     */
    init {
        cacheDir.apply {
            if (!exists() && !mkdirs()) Logger.w("can't make dirs in ${absolutePath}", false)
        }
    }

    /**
     * Returns null when no snapshot exists for the key.
     */
    override suspend fun get(key: String): Bitmap? = withContext(MSDKDispatchers.IO) {
        return@withContext diskLruCache.get(key)?.use {
            it.getInputStream(0).use { inputStream ->
                inputStream.readBytes().toBimap()
            }
        }
    }

    override suspend fun put(key: String, bitmap: Bitmap) = withContext(MSDKDispatchers.IO) {
        // A null editor means this key is already being edited.
        val editor = diskLruCache.edit(key) ?: return@withContext
        // Aborting releases the edit so later puts can proceed.
        val bs = bitmap.toBytes() ?: return@withContext editor.abort()
        try {
            editor.newOutputStream(0).use { outputStream -> outputStream.write(bs) }
            editor.commit()
            diskLruCache.flush()
        } catch (e: Exception) {
            editor.abort()
        }
    }

    /**
     * Errors are reported as false.
     */
    override suspend fun remove(key: String): Boolean = try {
        withContext(MSDKDispatchers.IO) {
            diskLruCache.remove(key)
        }
    } catch (e: Exception) {
        false
    }
}
