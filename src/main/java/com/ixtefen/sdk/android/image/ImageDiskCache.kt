package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.exts.toBytes
import com.ixtefen.sdk.android.log.Logger
import i8.a_2
import java.io.File
import kotlinx.coroutines.withContext

@JacocoExcludeGenerated
internal class ImageDiskCache(cacheDir: File) : ImageCache {

    internal constructor(cacheDirName: String = "cache_images") : this(
        File(MSDK.application.getMSDKCacheDir(), cacheDirName),
    )

    /**
     * 50,000,000, about 50 MB, passed as maxSize.
     */
    private val maxDiskCacheSize: Long = 50_000_000L
    private val diskCacheVersion = 1

    // Disk LRU cache: open(directory, appVersion, valueCount, maxSize)
    private val diskLruCache = a_2.W(
        cacheDir,
        diskCacheVersion,
        1,
        maxDiskCacheSize,
    )

    init {
        cacheDir.apply {
            // A failed mkdirs is only logged, and the cache is still built.
            if (!exists() && !mkdirs()) Logger.w("can't make dirs in ${absolutePath}", false)
        }
    }

    // T = look up a snapshot, a(0) = its first value stream
    override suspend fun get(key: String): Bitmap? = withContext(MSDKDispatchers.IO) {
        // A miss yields null. Both use blocks close the stream and the snapshot even if decoding
        // throws.
        return@withContext diskLruCache.T(key)?.use {
            it.a(0).use { inputStream ->
                inputStream.readBytes().toBimap()
            }
        }
    }

    // Q = open an editor, f(0) = its output stream, e() = commit, a() = abort
    override suspend fun put(key: String, bitmap: Bitmap) = withContext(MSDKDispatchers.IO) {
        val editor = diskLruCache.Q(key) ?: return@withContext
        val bs = bitmap.toBytes() ?: return@withContext
        try {
            editor.f(0).use { outputStream -> outputStream.write(bs) }
            editor.e()
            diskLruCache.flush()
        } catch (e: Exception) {
            // Abort so a partly written value is never committed. The exception is swallowed, so
            // put returns normally.
            editor.a()
        }
    }

    // g0 = remove the entry for the key
    override suspend fun remove(key: String): Boolean = try {
        withContext(MSDKDispatchers.IO) {
            diskLruCache.g0(key)
        }
    } catch (e: Exception) {
        // Any failure while removing is reported as false instead of being thrown.
        false
    }
}
