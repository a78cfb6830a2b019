/*
 * Carries the video and optional hashtag that FacebookVideoContentHandler resolves to a Uri and
 * passes to ShareDialog; instances are created only through Builder.
 */
package com.ixtefen.sdk.android.share.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import kotlinx.parcelize.Parcelize

/**
 * The video to be shared to Facebook wall
 */
@JacocoExcludeGenerated
@Parcelize
class FacebookShareVideoContent private constructor(
    val video: ShareVideoContent,
    val hashtag: String?,
) : ShareContent {

    @JacocoExcludeGenerated
    class Builder {
        /**
         * Must be set by video() before build(); reading an unset lateinit throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var video: ShareVideoContent
        /**
         * Stays null unless hashtag() is called, and the handler passes it to buildHashtag as it
         * is.
         */
        private var hashtag: String? = null

        fun build(): FacebookShareVideoContent {
            return FacebookShareVideoContent(
                video = video,
                hashtag = hashtag,
            )
        }

        fun video(video: ShareVideoContent): Builder = apply {
            this.video = video
        }

        fun hashtag(hashtag: String): Builder = apply {
            this.hashtag = hashtag
        }
    }
}
