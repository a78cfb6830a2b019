/*
 * Suspending contract for storing, fetching and removing bitmaps by string key; get may return
 * null.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface ImageCache {
    suspend fun get(key: String): Bitmap?
    suspend fun put(key: String, value: Bitmap)
    suspend fun remove(key: String): Boolean
}
