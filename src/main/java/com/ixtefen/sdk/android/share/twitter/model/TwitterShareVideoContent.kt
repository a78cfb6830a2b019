/*
 * Pairs a video share with optional Twitter text content and makes the pair Parcelable, matching
 * the image variant field for field. Writing and reading follow one sequence: the video as a
 * Parcelable, an int flag of 0 or 1, and, when the flag is 1, the text content's own fields.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

@Suppress("USELESS_CAST")
@JacocoExcludeGenerated
class TwitterShareVideoContent private constructor(
    val video: ShareVideoContent,
    val text: TwitterShareTextContent?
) : ShareContent {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(video as Parcelable?, flags)
        // A presence flag precedes the optional text content.
        if (text == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Writing inline keeps no class name in the parcel, which is why createFromParcel
            // reads the text with TwitterShareTextContent.CREATOR.
            text.writeToParcel(dest, flags)
        }
    }

    @JacocoExcludeGenerated
    class Builder {
        private lateinit var video: ShareVideoContent
        private var text: TwitterShareTextContent? = null

        /**
         * Calling build() before video() throws UninitializedPropertyAccessException because video
         * is lateinit; leaving text unset yields null.
         */
        fun build(): TwitterShareVideoContent {
            return TwitterShareVideoContent(
                video = video,
                text = text
            )
        }

        fun text(text: TwitterShareTextContent) = apply {
            this.text = text
        }

        fun video(video: ShareVideoContent) = apply {
            this.video = video
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TwitterShareVideoContent> {
            // Any non-zero flag is read as present; a null video fails the non-null cast.
            override fun createFromParcel(`in`: Parcel) =
                TwitterShareVideoContent(
                    video = `in`.readParcelable<ShareVideoContent>(
                        TwitterShareVideoContent::class.java.classLoader
                    ) as ShareVideoContent,
                    text = if (`in`.readInt() == 0) {
                        null
                    } else {
                        TwitterShareTextContent.CREATOR.createFromParcel(`in`)
                    }
                )

            override fun newArray(size: Int) = arrayOfNulls<TwitterShareVideoContent>(size)
        }
    }
}
