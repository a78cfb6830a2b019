/*
 * Gives launchers that keep their contract but throw on every launch, so code written for
 * ActivityResultCaller can still run in activities that cannot start others for a result. The
 * callback is never called, so no result ever comes back.
 */
package com.ixtefen.sdk.android.activity

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

/**
 * For activities that cannot start others for a result: its launchers refuse to launch.
 */
class UnSupportedActivityResultCaller : ActivityResultCaller {

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = object : ActivityResultLauncher<I>() {
        override fun getContract(): ActivityResultContract<I, *> = contract

        // Throws whatever the input or options are.
        override fun launch(input: I, options: ActivityOptionsCompat?) =
            throw UnsupportedOperationException("This activity cannot start others for a result")

        // Nothing was registered, so there is nothing to remove.
        override fun unregister() = Unit
    }

    /**
     * The given registry is ignored; the two-argument overload builds the launcher.
     */
    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        registry: ActivityResultRegistry,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> = registerForActivityResult(contract, callback)
}
