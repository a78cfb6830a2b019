package com.ixtefen.sdk.android.share.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import kotlinx.parcelize.Parcelize

/**
 * The images to be shared to Facebook
 *
 * @property images The images to be shared
 * @property hashtag The hashtag to be added to images content
 */
@JacocoExcludeGenerated
@Parcelize
class FacebookShareImageContent private constructor(
    val images: Array<out ShareImageContent>,
    val hashtag: String?,
) : ShareContent {

    @JacocoExcludeGenerated
    class Builder {
        /**
         * Defaults to an empty array, so build() always succeeds but may return content with no
         * images.
         */
        private var images: Array<out ShareImageContent> = emptyArray()
        private var hashtag: String? = null

        fun build(): FacebookShareImageContent {
            return FacebookShareImageContent(
                images = images,
                hashtag = hashtag,
            )
        }

        /**
         * Each call replaces the earlier images rather than adding to them.
         */
        fun images(vararg images: ShareImageContent): Builder = apply {
            this.images = images
        }

        /**
         * Optional. The hashtag stays null unless this is called.
         */
        fun hashtag(hashtag: String): Builder = apply {
            this.hashtag = hashtag
        }
    }
}
