/*
 * Shares background media, an optional sticker and optional background colors to an Instagram
 * story through the ADD_TO_STORY action. Inside the activity's lifecycle scope it first checks
 * that the app is installed and that the colors are valid hex. It then builds one intent: the
 * background media goes in as data with its file type, and the sticker and colors go in as extras.
 * The Facebook app id is added last. Validation errors reach the callback before any intent is
 * built, and launch failures are reported directly. Success comes from the base class when
 * Instagram returns.
 */
package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.putExtraUri
import com.ixtefen.sdk.android.exts.isHexColor
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InstagramStoryContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsInstagramShareContentHandler<InstagramShareStoryContent>(
    activity = activity,
    activityResultCaller = activityResultCaller,
) {

    companion object {
        // constants
        private const val INSTAGRAM_STORY_ACTION = "com.instagram.share.ADD_TO_STORY"
        /**
         * Extra keys read by the story action. The sticker is passed as a URI and the colors are
         * passed as given.
         */
        private const val KEY_STICKER = "interactive_asset_uri"
        private const val KEY_TOP_BACKGROUND_COLOR = "top_background_color"
        private const val KEY_BOTTOM_BACKGROUND_COLOR = "bottom_background_color"
    }

    /**
     * Adds each optional part only when it is present. A sticker whose URI cannot be resolved is
     * left out without failing the share.
     */
    private suspend fun appendOptionalContents(intent: Intent, content: InstagramShareStoryContent) {
        content.sticker?.getImageUri("ig_share_sticker")?.let {
            intent.putExtraUri(KEY_STICKER, it)
        }
        content.topBackgroundColor?.let { intent.putExtra(KEY_TOP_BACKGROUND_COLOR, it) }
        content.bottomBackgroundColor?.let { intent.putExtra(KEY_BOTTOM_BACKGROUND_COLOR, it) }
    }

    override fun share(content: InstagramShareStoryContent) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val appPackage = AppManager.getInstalledPackageName(-5)
            if (!appPackage.isNotEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            // Colors are checked before the intent exists. A value that fails isHexColor stops the
            // share with a message naming the field, and an absent color skips the check.
            content.topBackgroundColor?.let {
                if (!it.isHexColor()) {
                    callback?.onResult(
                        Result.Failure(
                            CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid topBackgroundColor")
                        )
                    )
                    return@launch
                }
            }
            // The bottom color is checked only after the top color passes, so at most one color
            // error is reported.
            content.bottomBackgroundColor?.let {
                if (!it.isHexColor()) {
                    callback?.onResult(
                        Result.Failure(
                            CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid bottomBackgroundColor")
                        )
                    )
                    return@launch
                }
            }

            val intent = Intent(INSTAGRAM_STORY_ACTION).apply {
                setPackage(appPackage)
            }

            // Video takes priority: when both backgrounds are set, only the video URI is used.
            // When neither resolves, bgMedia is null and the type falls back to IMAGE.
            val bgVideo: Uri? = content.backgroundVideo?.getVideoUri("ig_share_background_video")
            val bgMedia: Uri? =
                bgVideo
                    ?: content.backgroundImage?.getImageUri(
                        "ig_share_background_image"
                    )

            // The type depends on which URI was resolved: video only when the video URI was used.
            intent.setDataAndFileType(
                bgMedia,
                type = if (bgVideo != null) FileType.VIDEO else FileType.IMAGE
            )

            // Optional extras and the app id are added after the data and type, so the intent is
            // complete before launchSafely.
            appendOptionalContents(intent, content)
            intent.setFacebookAppId()

            val result = activityResultLauncher.launchSafely(intent)
            // Success is not reported here; onActivityResult in the base class reports it after
            // Instagram returns.
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
