/*
 * Bundles a required video with optional text as Parcelable share content for WhatsApp. Callers
 * build it through Builder. writeToParcel writes the video and then the text, and Creator reads
 * them back in that same order to rebuild the object through the private constructor.
 */
package com.ixtefen.sdk.android.share.whatsapp.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * WhatsApp share content for video content.
 */
@JacocoExcludeGenerated
class WhatsAppShareVideoContent @Suppress("LocalVariableName")
@JacocoExcludeGenerated
private constructor(
    val video: ShareVideoContent,
    val text: ShareTextContent?
) : ShareContent {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhatsAppShareVideoContent> = Creator()
    }

    /**
     * Builder that facilitates the creation of the video content.
     */
    @JacocoExcludeGenerated
    class Builder {
        private var text: ShareTextContent? = null
        private lateinit var video: ShareVideoContent

        /**
         * Throws UninitializedPropertyAccessException if video() was never called, because video
         * is lateinit; text stays null unless text() was called.
         */
        fun build(): WhatsAppShareVideoContent = WhatsAppShareVideoContent(video, text)

        fun text(text: ShareTextContent): Builder = apply { this.text = text }

        fun video(video: ShareVideoContent): Builder = apply { this.video = video }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(video, flags)
            // A null text is written as a null entry and comes back as null in createFromParcel.
            writeParcelable(text, flags)
        }
    }

    class Creator : Parcelable.Creator<WhatsAppShareVideoContent> {

        override fun createFromParcel(parcel: Parcel): WhatsAppShareVideoContent {
            with(parcel) {
                // Reads must follow the write order: video first, then the nullable text.
                val video =
                    readParcelable<Parcelable>(
                        WhatsAppShareVideoContent::class.java.classLoader
                    ) as ShareVideoContent
                val text: ShareTextContent? = readParcelable(WhatsAppShareVideoContent::class.java.classLoader)
                return WhatsAppShareVideoContent(video, text)
            }
        }

        override fun newArray(size: Int): Array<WhatsAppShareVideoContent?> = arrayOfNulls(size)
    }
}
