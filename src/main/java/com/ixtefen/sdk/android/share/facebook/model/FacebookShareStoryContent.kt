/*
 * Describes a Facebook Story from five optional parts: a background video, a background image, a
 * sticker and two background colors, put together through Builder because the constructor is
 * private. Builder keeps each value in a nullable field and copies all of them into the instance
 * on build, with @Parcelize supplying the Parcelable implementation.
 */
package com.ixtefen.sdk.android.share.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import kotlinx.parcelize.Parcelize

/**
 * The content to be shared to Facebook Story
 */
@JacocoExcludeGenerated
@Parcelize
class FacebookShareStoryContent private constructor(
    val backgroundVideo: ShareVideoContent?,
    val backgroundImage: ShareImageContent?,
    val sticker: ShareImageContent?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?,
) : ShareContent {

    @JacocoExcludeGenerated
    class Builder {
        private var backgroundVideo: ShareVideoContent? = null
        private var backgroundImage: ShareImageContent? = null
        private var sticker: ShareImageContent? = null
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null

        /**
         * No field is required: build() on a fresh builder gives an instance with all five values
         * null, and nothing here rejects setting both a background video and a background image.
         */
        fun build(): FacebookShareStoryContent {
            return FacebookShareStoryContent(
                backgroundVideo = backgroundVideo,
                backgroundImage = backgroundImage,
                sticker = sticker,
                topBackgroundColor = topBackgroundColor,
                bottomBackgroundColor = bottomBackgroundColor,
            )
        }

        fun backgroundVideo(video: ShareVideoContent): Builder = apply {
            this.backgroundVideo = video
        }

        fun backgroundImage(image: ShareImageContent): Builder = apply {
            this.backgroundImage = image
        }

        fun sticker(sticker: ShareImageContent): Builder = apply {
            this.sticker = sticker
        }

        /**
         * The color is kept as the raw string; nothing in this builder parses or checks it.
         */
        fun topBackgroundColor(color: String): Builder = apply {
            this.topBackgroundColor = color
        }

        fun bottomBackgroundColor(color: String): Builder = apply {
            this.bottomBackgroundColor = color
        }
    }
}
