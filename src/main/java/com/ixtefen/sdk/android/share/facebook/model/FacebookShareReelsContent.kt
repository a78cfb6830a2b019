/*
 * Holds a video for Facebook Reels with an optional image sticker, and is built only through
 * Builder because the constructor is private; @Parcelize supplies the Parcelable implementation.
 */
package com.ixtefen.sdk.android.share.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import kotlinx.parcelize.Parcelize

/**
 * The video to be shared to Facebook Reels
 */
@JacocoExcludeGenerated
@Parcelize
class FacebookShareReelsContent private constructor(
    val video: ShareVideoContent,
    val sticker: ShareImageContent?,
) : ShareContent {

    @JacocoExcludeGenerated
    class Builder {
        /**
         * A lateinit with no default, so build() throws UninitializedPropertyAccessException
         * unless video() was called first.
         */
        private lateinit var video: ShareVideoContent
        private var sticker: ShareImageContent? = null

        fun build(): FacebookShareReelsContent {
            return FacebookShareReelsContent(
                video = video,
                sticker = sticker,
            )
        }

        fun video(video: ShareVideoContent): Builder = apply {
            this.video = video
        }

        /**
         * Calling a setter again replaces the earlier value; each setter returns the same builder
         * for chaining.
         */
        fun sticker(sticker: ShareImageContent): Builder = apply {
            this.sticker = sticker
        }
    }
}
