/*
 * Builds an Intent that shares text, a link, an image or a video on Twitter. The nested Builder
 * collects optional values through chained setters. build() first makes an explicit ACTION_SEND
 * aimed at the Twitter composer activity. When PackageManagerUtils.isIntentValid rejects that
 * intent, build() returns an ACTION_VIEW intent for the web tweet page, which carries only text
 * and url, so any image or video is dropped on that path.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.twitter.sdk.android.core.TwitterCore
import java.net.URLEncoder

class TwitterIntent {

    private lateinit var context: Context

    init {
        TwitterCore.getInstance()
        getIdentifier()
        getVersion()
    }

    private fun getIdentifier(): String {
        return "com.twitter.sdk.android:tweet-composer"
    }

    private fun getVersion(): String {
        return "3.3.0.12"
    }

    class Builder {

        private var text: String? = null
        private var url: String? = null
        private var imageUri: Uri? = null
        private var videoUri: Uri? = null

        private fun createTwitterIntent(): Intent? {
            val intent = Intent(Intent.ACTION_SEND).apply {
                // Unset text becomes an empty string, so EXTRA_TEXT is always present.
                putExtra(Intent.EXTRA_TEXT, this@Builder.text ?: "")

                type = when {
                    imageUri != null -> {
                        putExtra(Intent.EXTRA_STREAM, imageUri)
                        "image/*"
                    }

                    videoUri != null -> {
                        putExtra(Intent.EXTRA_STREAM, videoUri)
                        "video/*"
                    }

                    else -> {
                        "text/plain"
                    }
                }

                setClassName("com.twitter.android", TWITTER_COMPOSER_ACTIVITY)
            }

            // Returning null here is what makes build() fall back to the web intent.
            return if (PackageManagerUtils.isIntentValid(intent)) {
                intent
            } else {
                null
            }
        }

        private fun createWebIntent(): Intent {
            val url = this.url ?: ""
            val intentUrl = String.format(
                WEB_INTENT,
                URLEncoder.encode(this.text.orEmpty(), "UTF-8"),
                URLEncoder.encode(url, "UTF-8")
            )
            return Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl))
        }

        // Prefers the installed Twitter composer, otherwise falls back to the web intent.
        fun build(): Intent {
            return createTwitterIntent() ?: createWebIntent()
        }

        fun image(imageUri: Uri) = apply {
            this.imageUri = imageUri
        }

        fun text(text: String) = apply {
            this.text = text
        }

        /**
         * Unlike the other setters, url accepts null, which createWebIntent turns into an empty
         * parameter.
         */
        fun url(url: String?) = apply {
            this.url = url
        }

        fun video(videoUri: Uri) = apply {
            this.videoUri = videoUri
        }
    }

    companion object {
        private const val WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s"
        private const val TWITTER_COMPOSER_ACTIVITY =
            "com.twitter.composer.ComposerActivity"
    }
}
