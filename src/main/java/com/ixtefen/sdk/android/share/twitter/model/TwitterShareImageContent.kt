/*
 * Pairs an image share with optional Twitter text content and makes the pair Parcelable. Because
 * the constructor is private, instances come only from the Builder or from CREATOR. writeToParcel
 * and CREATOR.createFromParcel must keep the same order: the image, then an int presence flag,
 * then the text fields written inline.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent

@Suppress("USELESS_CAST")
@JacocoExcludeGenerated
class TwitterShareImageContent private constructor(
    val image: ShareImageContent,
    val text: TwitterShareTextContent?
) : ShareContent {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(image as Parcelable?, flags)
        // A presence flag precedes the optional text content.
        if (text == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The text is written field by field without its class name, so the reader must call
            // TwitterShareTextContent.CREATOR directly rather than readParcelable.
            text.writeToParcel(dest, flags)
        }
    }

    @JacocoExcludeGenerated
    class Builder {
        private lateinit var image: ShareImageContent
        private var text: TwitterShareTextContent? = null

        /**
         * The image field is lateinit, so building before image() has been called throws
         * UninitializedPropertyAccessException; text may stay null.
         */
        fun build(): TwitterShareImageContent {
            return TwitterShareImageContent(
                image = image,
                text = text
            )
        }

        fun image(image: ShareImageContent) = apply {
            this.image = image
        }

        fun text(text: TwitterShareTextContent) = apply {
            this.text = text
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TwitterShareImageContent> {
            // A null image read from the parcel fails the non-null cast and throws.
            override fun createFromParcel(`in`: Parcel) =
                TwitterShareImageContent(
                    image = `in`.readParcelable<ShareImageContent>(
                        TwitterShareImageContent::class.java.classLoader
                    ) as ShareImageContent,
                    text = if (`in`.readInt() == 0) {
                        null
                    } else {
                        TwitterShareTextContent.CREATOR.createFromParcel(`in`)
                    }
                )

            override fun newArray(size: Int) = arrayOfNulls<TwitterShareImageContent>(size)
        }
    }
}
