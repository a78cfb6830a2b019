/*
 * A fluent builder that holds an image source and display options. The internal fields are read
 * when into passes the builder to a new LoadImageJob for the given ImageView.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.image.LoadImageJob
import java.io.File

@JacocoExcludeGenerated
class ImageTarget {

    internal val uri: Uri?
    internal var cornerRadius: Float = 0f
    internal var isCircular: Boolean = false
    internal var placeHolder: Drawable? = null

    constructor(url: String?) {
        uri = url?.let {
            Uri.parse(it)
        }
    }

    constructor(file: File) {
        // Null when the file does not exist, so a missing file yields a target with no source.
        uri = FileUtils.toUri(file)
    }

    constructor(uri: Uri) {
        this.uri = uri
    }

    fun cornerRadius(cornerRadius: Float) = apply {
        this.cornerRadius = cornerRadius
    }

    fun isCircular(isCircular: Boolean) = apply {
        this.isCircular = isCircular
    }

    fun placeholder(
        @DrawableRes resId: Int,
    ) = apply {
        // The drawable is resolved right away, not when the image loads.
        this.placeHolder = ContextCompat.getDrawable(MSDK.application, resId)
    }

    fun placeholder(
        placeHolder: Drawable?,
    ) = apply {
        this.placeHolder = placeHolder
    }

    fun into(imageView: ImageView) {
        // Without a placeholder, a darker gray color fill is used so the view always shows
        // something while loading.
        this.placeHolder = this.placeHolder ?: ColorDrawable(
            ContextCompat.getColor(MSDK.application, android.R.color.darker_gray)
        )
        LoadImageJob(imageView).load(this)
    }
}
