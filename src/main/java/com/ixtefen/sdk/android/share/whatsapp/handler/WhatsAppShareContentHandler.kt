/*
 * A shared base for the WhatsApp handlers that registers an activity-result launcher when the
 * handler is built. It forwards every returned ActivityResult to the callback, so subclasses only
 * launch and report failures to start.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent

internal abstract class WhatsAppShareContentHandler<T : ShareContent>(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>(activity), ActivityResultCallback<ActivityResult> {

    protected val activity = activity

    /**
     * Registration happens during construction. AndroidX requires registerForActivityResult before
     * a lifecycle owner reaches STARTED, so handlers must be created early.
     */
    protected val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this
        )

    /**
     * Each returned result, whatever its code, goes through mapToResult with Result.SUCCESS.data;
     * a null callback drops it.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(
            result.mapToResult(
                Result.SUCCESS.data,
                null
            )
        )
    }
}
