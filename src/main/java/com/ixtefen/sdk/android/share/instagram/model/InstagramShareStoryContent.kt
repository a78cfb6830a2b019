/*
 * Holds the parts of an Instagram story share: an optional background video or image, a sticker
 * image, and top and bottom color strings. It is an immutable ShareContent that can be created
 * only through Builder or the parcel Creator. Builder setters store values and return the same
 * builder for chaining. build copies whatever was set, leaves unset parts null and applies no
 * checks. writeToParcel and createFromParcel must keep the same field order, three parcelables
 * followed by two strings, or the fields read back would land in the wrong places.
 */
package com.ixtefen.sdk.android.share.instagram.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

@JacocoExcludeGenerated
class InstagramShareStoryContent private constructor(
    val backgroundVideo: ShareVideoContent?,
    val backgroundImage: ShareImageContent?,
    val sticker: ShareImageContent?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?
) : ShareContent {

    @JacocoExcludeGenerated
    class Builder {
        /**
         * Every field starts null, and any field never set stays null in the built content.
         */
        private var backgroundVideo: ShareVideoContent? = null
        private var backgroundImage: ShareImageContent? = null
        private var sticker: ShareImageContent? = null
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null

        fun backgroundVideo(video: ShareVideoContent): Builder {
            backgroundVideo = video
            return this
        }

        fun backgroundImage(image: ShareImageContent): Builder {
            backgroundImage = image
            return this
        }

        fun sticker(sticker: ShareImageContent): Builder {
            this.sticker = sticker
            return this
        }

        fun topBackgroundColor(color: String): Builder {
            this.topBackgroundColor = color
            return this
        }

        fun bottomBackgroundColor(color: String): Builder {
            this.bottomBackgroundColor = color
            return this
        }

        /**
         * No validation happens here, so both backgrounds, or neither, may be set. Each call
         * creates a new instance from the current builder values.
         */
        fun build(): InstagramShareStoryContent {
            return InstagramShareStoryContent(
                backgroundVideo = backgroundVideo,
                backgroundImage = backgroundImage,
                sticker = sticker,
                topBackgroundColor = topBackgroundColor,
                bottomBackgroundColor = bottomBackgroundColor
            )
        }
    }

    /**
     * Zero means the flattened form carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // writeParcelable writes a null marker for null values, so absent parts come back as
            // null when read.
            writeParcelable(backgroundVideo, flags)
            writeParcelable(backgroundImage, flags)
            writeParcelable(sticker, flags)
            writeString(topBackgroundColor)
            writeString(bottomBackgroundColor)
        }
    }

    class Creator : Parcelable.Creator<InstagramShareStoryContent> {
        /**
         * Reads in exactly the write order. readParcelable uses this class's loader to resolve the
         * nested content types.
         */
        override fun createFromParcel(parcel: Parcel): InstagramShareStoryContent {
            val backgroundVideo =
                parcel.readParcelable<ShareVideoContent>(InstagramShareStoryContent::class.java.classLoader)
            val backgroundImage =
                parcel.readParcelable<ShareImageContent>(InstagramShareStoryContent::class.java.classLoader)
            val sticker =
                parcel.readParcelable<ShareImageContent>(InstagramShareStoryContent::class.java.classLoader)
            return InstagramShareStoryContent(
                backgroundVideo = backgroundVideo,
                backgroundImage = backgroundImage,
                sticker = sticker,
                topBackgroundColor = parcel.readString(),
                bottomBackgroundColor = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InstagramShareStoryContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareStoryContent> = Creator()
    }
}
