/*
 * Builds the ACTION_SEND intents the share handlers start: text goes in EXTRA_TEXT, and images or
 * videos go as an EXTRA_STREAM Uri with a wildcard type. formatHashtag reduces a tag to a plain
 * form.
 */
package com.ixtefen.sdk.android.share.utils

import android.content.Intent
import android.net.Uri

object ShareUtils {

    fun obtainIntentForTextSharing(text: String): Intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)

    fun obtainIntentForImageSharing(uri: Uri): Intent = obtainIntentForStream(uri, "image/*")

    fun obtainIntentForVideoSharing(uri: Uri): Intent = obtainIntentForStream(uri, "video/*")

    /**
     * The read grant lets the receiving app open a content Uri it has no other access to.
     */
    private fun obtainIntentForStream(uri: Uri, type: String) = Intent(Intent.ACTION_SEND)
        .setType(type)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    /**
     * "#" and the tag's letters, digits and underscores: " my tag!" gives "#mytag"; nothing gives "".
     */
    fun formatHashtag(hashtag: String?): String {
        val tag = hashtag.orEmpty().filter { it.isLetterOrDigit() && it.code < 128 || it == '_' }
        return if (tag.isEmpty()) "" else "#$tag"
    }
}
