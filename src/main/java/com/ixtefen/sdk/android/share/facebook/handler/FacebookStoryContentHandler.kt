/*
 * Sends a story to the Facebook app with an ADD_TO_STORY intent launched for result, after
 * checking that the app is installed. The intent is built in a coroutine on the activity's
 * lifecycle scope from optional background colors, a background video or image, a sticker and the
 * app id. Bad colors and launch failures are reported at once; the app's later result reaches
 * onActivityResult, since this class is the launcher's callback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.isHexColor
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.exts.setFacebookAppId
import com.ixtefen.sdk.android.share.facebook.exts.setStickerUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookStoryContentHandler(
  private val activity: Activity,
  activityResultCaller: ActivityResultCaller,
) : ShareContentHandler<FacebookShareStoryContent>(activity),
  ActivityResultCallback<ActivityResult> {

  /**
   * Registered at construction, because the Activity Result API requires registration before the
   * caller is started.
   */
  private val activityResultLauncher =
    activityResultCaller.registerForActivityResult(StartActivityForResult(), this)

  companion object {
    private const val INTENT_ACTION = "com.facebook.stories.ADD_TO_STORY"
    private const val EXTRA_TOP_BACKGROUND_COLOR = "top_background_color"
    private const val EXTRA_BOTTOM_BACKGROUND_COLOR = "bottom_background_color"
  }

  /**
   * Returns false after reporting INVALID_PARAMETERS when a non-null color fails isHexColor, so
   * share can stop; a null color adds no extra and still returns true.
   */
  private fun Intent.setBackgroundColor(
    key: String,
    hexColor: String?,
    errorMessage: String,
  ): Boolean {
    hexColor?.also {
      if (!it.isHexColor()) {
        callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(errorMessage)))
        return false
      }
      putExtra(key, it)
    }
    return true
  }

  override fun onActivityResult(result: ActivityResult) {
    callback?.onResult(result.mapToResult(Result.SUCCESS.data, null))
  }

  override fun share(content: FacebookShareStoryContent) {
    // A local copy allows the smart cast and is reused inside the coroutine; with no callback,
    // nothing is shared.
    val callback = callback
    if (callback == null) {
      return
    }
    // 3 identifies the Facebook app
    if (!AppManager.isInstalled(3)) {
      callback.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
      return
    }

    val scope = activity.lifecycle.coroutineScope

    // The lifecycle scope cancels this block if the activity's lifecycle is destroyed.
    scope.launch(Dispatchers.Main.immediate) {
      val intent = Intent(INTENT_ACTION)

      if (!intent.setBackgroundColor(
          EXTRA_TOP_BACKGROUND_COLOR, content.topBackgroundColor, "Invalid topBackgroundColor"
        )
      ) {
        return@launch
      }
      if (!intent.setBackgroundColor(
          EXTRA_BOTTOM_BACKGROUND_COLOR, content.bottomBackgroundColor, "Invalid bottomBackgroundColor"
        )
      ) {
        return@launch
      }

      // A video takes precedence, so with both set the image is ignored; fileType is IMAGE
      // whenever there is no video, including when neither background is given.
      val videoUri = content.backgroundVideo?.getVideoUri("fb_story_background_video")
      val backgroundUri = videoUri
        ?: content.backgroundImage?.getImageUri("fb_story_background_image")
      val fileType = if (videoUri != null) {
        FileType.VIDEO
      } else {
        FileType.IMAGE
      }
      intent.setDataAndFileType(backgroundUri, fileType)

      val stickerUri = content.sticker?.getImageUri("fb_story_sticker")
      intent.setStickerUri(stickerUri)
      intent.setFacebookAppId()

      // Only a failed launch is reported here; a successful launch reports later through
      // onActivityResult.
      val result = activityResultLauncher.launchSafely(intent)
      if (result is Result.Failure) {
        callback.onResult(result)
      }
    }
  }
}
