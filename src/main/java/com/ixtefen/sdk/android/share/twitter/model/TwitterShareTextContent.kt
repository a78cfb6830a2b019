/*
 * Wraps a ShareTextContent with a flag for whether the text may be edited, and makes it
 * Parcelable. The image and video contents write it inline through writeToParcel and read it back
 * through CREATOR. Those readers therefore depend on the order written here: the text first, then
 * the flag as an int.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

@Suppress("USELESS_CAST")
@JacocoExcludeGenerated
class TwitterShareTextContent private constructor(
    val text: ShareTextContent,
    val enableEditText: Boolean
) : ShareContent {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(text as Parcelable?, flags)
        // True is stored as 1 and false as 0; reading treats any non-zero value as true.
        dest.writeInt(if (enableEditText) 1 else 0)
    }

    @JacocoExcludeGenerated
    class Builder {
        private lateinit var text: ShareTextContent
        /**
         * Editing stays enabled unless enableEditText(false) is called; text is lateinit and must
         * be set before build().
         */
        private var enableEditText: Boolean = true

        fun build(): TwitterShareTextContent {
            return TwitterShareTextContent(
                text = text,
                enableEditText = enableEditText
            )
        }

        fun enableEditText(enableEditText: Boolean) = apply {
            this.enableEditText = enableEditText
        }

        fun text(text: ShareTextContent) = apply {
            this.text = text
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TwitterShareTextContent> {
            override fun createFromParcel(`in`: Parcel) =
                TwitterShareTextContent(
                    text = `in`.readParcelable<ShareTextContent>(
                        TwitterShareTextContent::class.java.classLoader
                    ) as ShareTextContent,
                    enableEditText = `in`.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<TwitterShareTextContent>(size)
        }
    }
}
