package com.ixtefen.sdk.android.activity

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract

/**
 * Registers for activity results at any point of the activity's life, not only before it starts.
 * Keys follow the order of registration, so a recreated activity gets its results back.
 */
class ActivityResultCallerCompat(private val activity: ComponentActivity) : ActivityResultCaller {

    private var nextKey = 0

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = registerForActivityResult(contract, activity.activityResultRegistry, callback)

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        registry: ActivityResultRegistry,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = registry.register("msdk_rq#${nextKey++}", contract, callback)
}
