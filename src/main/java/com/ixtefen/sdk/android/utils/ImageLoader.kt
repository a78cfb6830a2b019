/*
 * Static entry points that wrap a URL, file or URI in an ImageTarget for further configuration.
 * cancel looks up the job registered for an ImageView in LoadImageJobManager and cancels it if one
 * exists.
 */
package com.ixtefen.sdk.android.utils

import android.net.Uri
import android.widget.ImageView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.image.LoadImageJobManager
import java.io.File

@JacocoExcludeGenerated
object ImageLoader {

    @JvmStatic
    fun load(url: String?): ImageTarget {
        return ImageTarget(url)
    }

    @JvmStatic
    fun load(file: File): ImageTarget {
        return ImageTarget(file)
    }

    @JvmStatic
    fun load(uri: Uri): ImageTarget {
        return ImageTarget(uri)
    }

    @JvmStatic
    fun cancel(imageView: ImageView) {
        LoadImageJobManager.getJob(imageView)?.cancel()
    }
}
