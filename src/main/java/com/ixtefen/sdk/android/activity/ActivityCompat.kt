/*
 * Lets an activity start another for a result and later return its own result through
 * ActivityResultCallbackRegistry: finish and cancel hand the result to the registry and then close
 * the activity.
 */
package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult

class ActivityCompat(private val activity: Activity) {

    fun cancel() {
        finish(ActivityResult(Activity.RESULT_CANCELED, null))
    }

    fun finish(result: ActivityResult) {
        ActivityResultCallbackRegistry.setResult(activity, result)
        activity.finish()
    }

    companion object {

        fun registerForActivityResult(
            activity: Activity,
            intent: Intent,
            callback: ActivityResultCallback<ActivityResult>,
        ): Result<String> {
            // The callback is registered before the activity is started, so it is already in place
            // when the result comes back.
            ActivityResultCallbackRegistry.register(activity, intent, callback)
            return activity.startActivityWithResult(intent)
        }
    }
}
