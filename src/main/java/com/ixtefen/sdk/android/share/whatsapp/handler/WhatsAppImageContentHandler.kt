/*
 * Shares an image to the installed app whose package is found for platform type -3. The steps run
 * in a coroutine in this order: the install check, image validation, URI resolution, building the
 * intent and an optional text extra, then the launch. Every early exit reports a Failure and
 * launches nothing. A successful launch reports nothing here; the outcome comes back through the
 * base class's onActivityResult.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WhatsAppImageContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller) : WhatsAppShareContentHandler<WhatsAppShareImageContent>(activity, activityResultCaller) {

    override fun share(content: WhatsAppShareImageContent) {
        // Dispatchers.Main.immediate runs the body straight away when the caller is already on the
        // main thread, instead of posting it to run later.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {

            val packageName = AppManager.getInstalledPackageName(-3)
            // An empty package name means the target app is absent, so the failure is
            // APP_NOT_INSTALLED rather than INVALID_PARAMETERS.
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            if (content.image.isInvalid()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // A null URI also counts as bad input, and kotlin.run lets the elvis branch report it
            // and then leave the coroutine.
            val imageUri =
                content.image.getImageUri("whatsapp_share_image") ?: kotlin.run {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }
            // Setting the package limits delivery to that one app, and the MIME type is derived
            // from the URI as an image.
            val intent = ShareUtils.obtainIntentForImageSharing(imageUri).apply {
                `package` = packageName
                setMimeType(imageUri, FileType.IMAGE)
            }
            // only put text content if provided
            content.text?.let {
                // The text extra is added when at least one field is non-empty. For example,
                // content "" and link "" with no hashtags sends the image alone.
                if (it.content.isNotEmpty() || it.link.isNotEmpty() || it.hashtags.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it.fullContent())
                }
            }

            // Only a failed launch is reported here; reporting success at this point would send a
            // second result after onActivityResult.
            val launchResult = activityResultLauncher.launchSafely(intent)
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }

}
