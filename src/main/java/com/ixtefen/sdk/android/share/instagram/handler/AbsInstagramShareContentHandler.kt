/*
 * Base class for the Instagram share handlers. Each handler registers its own activity-result
 * launcher and lets subclasses tag outgoing intents with the configured Facebook app id. It
 * reports success once the launched activity returns, so subclasses report only validation and
 * launch failures.
 */
package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.utils.MetaDataProvider

sealed class AbsInstagramShareContentHandler<T : ShareContent>(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : ShareContentHandler<T>(activity), ActivityResultCallback<ActivityResult> {

    protected val activity = activity

    /**
     * Registration runs in the constructor, and AndroidX requires it before the caller reaches
     * STARTED, so handlers must be created early. This handler is the result callback.
     */
    protected val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    protected fun Intent.setFacebookAppId() {
        putExtra("source_application", MetaDataProvider.facebookAppId)
    }

    /**
     * Reports SUCCESS for any returned result without checking its result code, so a cancelled
     * share is also reported as success.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(Result.SUCCESS)
    }
}
