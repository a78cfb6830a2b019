/*
 * Hands share content to the Android system share sheet, as a base for the concrete handlers. A
 * subclass builds a send intent, wraps it with createChooser and launches it through
 * activityResultLauncher. When the chooser activity returns, the registered callback reports
 * Result.SUCCESS to callback. On Android 5 and above the chooser also gets an IntentSender that
 * broadcasts to ShareSheetUserSelectionReceiver when the user picks a target.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toMutable
import com.ixtefen.sdk.android.model.PendingIntentFlag
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.listener.ShareSheetUserSelectionReceiver
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class AbsShareSheetContentHandler<T : ShareContent>(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>(activity) {
    /**
     * Registration happens in the constructor, so AndroidX requires the handler to be built before
     * the caller's lifecycle reaches STARTED. The ActivityResult is ignored, so any return from
     * the chooser, including a dismissed sheet, reports SUCCESS.
     */
    protected val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { _: ActivityResult ->
                callback?.onResult(Result.SUCCESS)
            })

    private fun createIntentSender(): IntentSender {
        val intent = Intent(MSDK.application, ShareSheetUserSelectionReceiver::class.java)
        // Request code 0 and an intent with no extras make every call resolve to the same
        // broadcast PendingIntent, which the UPDATE_CURRENT flag refreshes in place.
        val pendingIntent = PendingIntent.getBroadcast(
            MSDK.application,
            0,
            intent,
            PendingIntentFlag.UPDATE_CURRENT.toMutable()
        )
        return pendingIntent.intentSender
    }

    /**
     * The title comes from the application's resources, not the activity's.
     */
    protected fun createChooser(intent: Intent): Intent {
        val title: String = MSDK.application.getString(R.string.share_sheet_title)
        return if (BuildEnv.Version.isAndroid5Above()) {
            Intent.createChooser(
                intent,
                title,
                createIntentSender()
            )
        } else {
            Intent.createChooser(intent, title) // less than version 5, have to use this.
        }
    }
}
