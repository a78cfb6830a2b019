package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.util.LruCache
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.DeviceUtils

/**
 * Bitmaps kept in memory, least recently used first out, within an eighth of the app's memory.
 */
@JacocoExcludeGenerated
internal class ImageMemoryCache : ImageCache {

    // Sizes in kilobytes, as DeviceUtils.maxMemory gives them
    private val cache = object : LruCache<String, Bitmap>(DeviceUtils.maxMemory / 8) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    override suspend fun get(key: String): Bitmap? = cache.get(key)

    override suspend fun put(key: String, value: Bitmap) {
        cache.put(key, value)
    }

    override suspend fun remove(key: String): Boolean = cache.remove(key) != null
}
