package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Hands the result of an activity started by [ActivityCompat.registerForActivityResult] to the
 * callback registered for it; the key travels in the started activity's intent.
 */
object ActivityResultCallbackRegistry : ActivityCallbackRegistry<ActivityResultCallback<ActivityResult>>() {

    fun register(activity: Activity, intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
        val bundle = Bundle()
        register(activity, bundle, callback)
        intent.putExtras(bundle)
    }

    /**
     * Runs the callback once; it is unregistered afterwards. An activity started without a
     * callback key has nobody to tell.
     */
    fun setResult(activity: Activity, result: ActivityResult) {
        val extras = activity.intent.extras?.takeIf { it.containsKey(EXTRA_CALLBACK_KEY) } ?: return
        getCallback(extras)?.onActivityResult(result)
        unregister(extras)
    }

    /** The key that [register] puts in the bundle. */
    private const val EXTRA_CALLBACK_KEY = "EXTRA_CALLBACK_KEY"
}
