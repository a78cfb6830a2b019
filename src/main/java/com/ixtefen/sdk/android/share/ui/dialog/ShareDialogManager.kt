/*
 * Connects a share dialog to a host callback through an activity-scoped view model, and opens the
 * dialog once its parameters have loaded off the main thread. setCallback subscribes to the view
 * model's result, send and text-change events and passes each to the callback, then writes send
 * results and remaining character counts back. show runs a suspend producer on an IO dispatcher
 * behind a loading dialog, then either reports a failure or displays the dialog.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareDialogManager(
    private val activity: FragmentActivity,
) : CoroutineScope by activity.lifecycleScope {

    private val vm by activity.viewModels<ShareDialogViewModel>()
    private var callback: Callback? = null

    @JacocoExcludeGenerated
    interface Callback : com.ixtefen.sdk.android.Callback<String> {
        /**
         * The default counts remaining characters from string length: "hello" with limit 10 gives
         * 5, and the result turns negative once text passes the limit.
         */
        fun getRemainingCharCount(text: String, limit: Int): Int {
            return limit - text.length
        }

        /**
         * Invoked when the dialog sends its content; the returned result is
         * handed back to the dialog's view model.
         */
        suspend fun onSendAsync(content: ShareDialogContent): Result<String>
    }

    fun setCallback(callback: Callback) {
        this.callback = callback

        vm.observeResult(activity) {
            callback.onResult(it)
        }

        vm.observeSend(activity) { content ->
            launch(Dispatchers.Main.immediate) {
                // Launched in the activity scope so the suspending send can run; its result goes
                // back to the view model.
                val result = callback.onSendAsync(content)
                vm.setSendResult(result)
            }
        }

        vm.observeTextChanged(activity) {
            // Pair order matches the callback: first is the text, second the limit.
            val remainingCharCount = callback.getRemainingCharCount(it.first, it.second)
            vm.setRemainingCharCount(remainingCharCount)
        }
    }

    fun show(producer: suspend () -> ShareDialogParams?) {
        launch(Dispatchers.Main.immediate) {
            val dialog = LoadingDialog(activity).showSafely()
            // finally dismisses the loading dialog even when the producer throws or the coroutine
            // is cancelled, while the exception still propagates.
            val params = try {
                withContext(MSDKDispatchers.IO) {
                    producer()
                }
            } finally {
                dialog.dismiss()
            }

            if (params == null) {
                // A null from the producer reports INVALID_PARAMETERS only if a callback has been
                // set, and no dialog is shown.
                callback?.onResult(
                    Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null))
                )
                return@launch
            }

            ShareDialog()
                .setParams(params)
                .show(activity)
        }
    }
}
