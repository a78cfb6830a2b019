/*
 * Bundles a required image with optional text as Parcelable share content for WhatsApp. Callers
 * build it through Builder. writeToParcel writes the image and then the text, and Creator reads
 * them back in that same order to rebuild the object through the private constructor.
 */
package com.ixtefen.sdk.android.share.whatsapp.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

/**
 * WhatsApp share content for image content.
 */
@JacocoExcludeGenerated
class WhatsAppShareImageContent @Suppress("LocalVariableName")
@JacocoExcludeGenerated
private constructor(
    val image: ShareImageContent,
    val text: ShareTextContent?
) : ShareContent {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhatsAppShareImageContent> = Creator()
    }

    /**
     * Builder that facilitates the creation of the image content.
     */
    @JacocoExcludeGenerated
    class Builder {
        private lateinit var image: ShareImageContent
        private var text: ShareTextContent? = null

        /**
         * Throws UninitializedPropertyAccessException if image() was never called, because image
         * is lateinit; text stays null unless text() was called.
         */
        fun build(): WhatsAppShareImageContent = WhatsAppShareImageContent(image, text)

        fun image(image: ShareImageContent): Builder = apply { this.image = image }

        fun text(text: ShareTextContent): Builder = apply { this.text = text }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The cast requires the stored ShareImageContent to be Parcelable at runtime.
            writeParcelable(image as Parcelable, flags)
            // A null text is written as a null entry and comes back as null in createFromParcel.
            writeParcelable(text, flags)
        }
    }

    class Creator : Parcelable.Creator<WhatsAppShareImageContent> {

        override fun createFromParcel(parcel: Parcel): WhatsAppShareImageContent {
            with(parcel) {
                // Reads must follow the write order: image first, then the nullable text.
                val image =
                    readParcelable<Parcelable>(WhatsAppShareImageContent::class.java.classLoader) as
                        ShareImageContent
                val text: ShareTextContent? = readParcelable(WhatsAppShareImageContent::class.java.classLoader)
                return WhatsAppShareImageContent(image, text)
            }
        }

        override fun newArray(size: Int): Array<WhatsAppShareImageContent?> = arrayOfNulls(size)
    }
}
