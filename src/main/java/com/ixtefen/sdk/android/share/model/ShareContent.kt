package com.ixtefen.sdk.android.share.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.ixtefen.sdk.android.model.MSDKError
import kotlinx.parcelize.Parcelize

/**
 * What is shared; it travels to the share screen in an intent.
 */
interface ShareContent : Parcelable

/**
 * A text post: the [content], a [link] and [hashtags], each of which may be empty.
 */
class ShareTextContent private constructor(
    val content: String,
    val link: String,
    val hashtags: Array<String>,
) : ShareContent {

    class Builder {
        private var content = ""
        private var link = ""
        private var hashtags = emptyArray<String>()

        fun content(content: String) = apply { this.content = content }

        fun link(link: String) = apply { this.link = link }

        fun hashtags(vararg hashtags: String) = apply { this.hashtags = arrayOf(*hashtags) }

        fun build() = ShareTextContent(content, link, hashtags)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeString(link)
        dest.writeStringArray(hashtags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShareTextContent> {
            override fun createFromParcel(parcel: Parcel) =
                ShareTextContent(parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.createStringArray() ?: emptyArray())

            override fun newArray(size: Int) = arrayOfNulls<ShareTextContent>(size)
        }
    }
}

/**
 * The content, link and hashtags joined by single spaces, empty parts left out.
 */
fun ShareTextContent.fullContent(): String = (listOf(content, link) + hashtags).filter { it.isNotEmpty() }.joinToString(" ")

/**
 * A text for the system's share sheet, with the title (and image) its preview shows.
 */
@Parcelize
class SystemShareTextContent private constructor(
    val sharingContent: String,
    val previewTitle: String,
    val previewImage: ShareImageContent?,
) : ShareContent {

    class Builder {
        private var content = ""
        private var previewTitle = ""
        private var previewImage: ShareImageContent? = null

        fun setContent(content: String) = apply { this.content = content }

        fun previewTitle(title: String) = apply { this.previewTitle = title }

        fun previewImage(image: ShareImageContent) = apply { this.previewImage = image }

        fun build() = SystemShareTextContent(content, previewTitle, previewImage)
    }
}

/** An image to share: from a file, an app resource or bytes. */
interface ShareImageContent : ShareContent {
    fun isInvalid(): Boolean
}

/** A video to share: from a file or an app resource. */
interface ShareVideoContent : ShareContent {
    fun isInvalid(): Boolean
}

/**
 * Content that is written to a file before it is shared; the file is kept for later shares.
 */
interface CacheableShareContent {
    var cachedFilePath: String?
}

/**
 * An image file; [fileUri], when given, is shared as it is.
 */
@Parcelize
class ShareImageFileContent @JvmOverloads constructor(val filePath: String, val fileUri: Uri? = null) : ShareImageContent {
    override fun isInvalid() = filePath.isEmpty() && fileUri == null
}

@Parcelize
class ShareImageResourceContent(@DrawableRes val imageRes: Int, override var cachedFilePath: String? = null) :
    ShareImageContent, CacheableShareContent {
    override fun isInvalid() = imageRes == 0
}

@Parcelize
class ShareImageBytesContent(val imageData: ByteArray, override var cachedFilePath: String? = null) :
    ShareImageContent, CacheableShareContent {
    override fun isInvalid() = imageData.isEmpty()
}

/**
 * A video file; [fileUri], when given, is shared as it is.
 */
@Parcelize
class ShareVideoFileContent @JvmOverloads constructor(val filePath: String, val fileUri: Uri? = null) : ShareVideoContent {
    override fun isInvalid() = filePath.isEmpty() && fileUri == null
}

@Parcelize
class ShareVideoResourceContent(@RawRes val videoRes: Int, var cachedFilePath: String? = null) : ShareVideoContent {
    override fun isInvalid() = videoRes == 0
}

/**
 * A game request to friends: its [title] and [message], and the [objectId] it is about.
 */
class GameRequestParams private constructor(val title: String, val message: String, val objectId: String) {
    class Builder {
        private var title = ""
        private var message = ""
        private var objectId = ""

        fun title(title: String) = apply { this.title = title }

        fun message(message: String) = apply { this.message = message }

        fun objectId(objectId: String) = apply { this.objectId = objectId }

        fun build() = GameRequestParams(title, message, objectId)
    }
}

/** Share errors */
public object ShareError {
    @JvmField
    public val SHARE_FAILED: MSDKError = MSDKError(5001, "The share failed")
}
