/*
 * Drives the registration form flow for one activity, running its coroutines in the activity's
 * lifecycle scope. openForm checks the network first. It then fetches the game requirement and the
 * user verification info on the IO dispatcher, one after the other. From those it either reports
 * the status straight to the callback or shows a web dialog. A flag shared across the process
 * stops a second dialog while one is up; it is set once the dialog is shown and cleared by
 * onDismiss, reached through closeForm or the dialog's dismiss listener.
 */
package com.ixtefen.sdk.android.registration.form

import android.app.Activity
import android.app.Dialog
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.registration.form.ui.RegistrationFormWebDialog
import com.ixtefen.sdk.android.user.identification.api.UserIdentificationApi
import com.ixtefen.sdk.android.user.identification.model.GameRequirementResponse
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfoResponse
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.NetworkUtils
import com.ixtefen.sdk.android.webview.WebViewCore
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manager class to do operations relative to registration form.
 */
class RegistrationFormManager(private val activity: Activity) : CoroutineScope by activity.lifecycleScope {

    private var dialog: Dialog? = null

    /**
     * A successful response still becomes a failure when the form is not required
     * (UNSUPPORTED_OPERATION) or carries no web URL (SERVER_ERROR), so callers get Success only
     * when there is a page to load.
     */
    private suspend fun fetchGameRequirement(region: String): Result<GameRequirementResponse> =
        when (val result = withContext(MSDKDispatchers.IO) { UserIdentificationApi.getGameRequirement(region) }) {
            is Result.Success -> {
                val response = result.data
                when {
                    !response.isRequired -> Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("registration form is not required"))
                    response.webUrl.isEmpty() -> Result.Failure(CommonError.SERVER_ERROR.withCauseMessage("web url is empty"))
                    else -> Result.Success(response)
                }
            }
            is Result.Failure -> result
        }

    private suspend fun fetchUserVerificationInfo(region: String): Result<UserVerificationInfoResponse> = withContext(MSDKDispatchers.IO) { UserIdentificationApi.getUserVerificationInfo(region) }

    /**
     * Shared cleanup for both ways of closing; clearing the flag lets the next openForm call go
     * ahead.
     */
    private fun onDismiss() {
        isDialogShowing.set(false)
        dialog = null
    }

    fun closeForm() {
        launch(Dispatchers.Main.immediate) {
            dialog?.dismiss()
            onDismiss()
        }
    }

    /**
     * Retrieves the user verification info of [region] from server.
     */
    @JvmOverloads
    fun getUserVerificationInfo(region: String = "", callback: Callback<UserVerificationInfo>) {
        launch(Dispatchers.Main.immediate) {
            val result: Result<UserVerificationInfo> = when (val infoResult = fetchUserVerificationInfo(region)) {
                is Result.Success -> Result.Success(infoResult.data.buildInfo())
                is Result.Failure -> infoResult
            }
            callback.onResult(result)
        }
    }

    /**
     * Shows the registration form when the user is not identified yet and has not skipped it
     * (or [forceDisplay] is true); otherwise reports the verification status directly.
     * @param callback the callback to get back result or error
     */
    @JvmOverloads
    fun openForm(region: String = "", locale: Locale = LocaleUtils.getLocale(), forceDisplay: Boolean = false, callback: RegistrationFormCallback) {
        // Returns without calling the callback when a form is already open anywhere in the
        // process.
        if (isDialogShowing.get()) {
            return
        }

        if (!NetworkUtils.isNetworkConnected()) {
            callback.onResult(Result.Failure(CommonError.NETWORK_EXCEPTION))
            return
        }

        launch(Dispatchers.Main.immediate) {
            val gameResult = fetchGameRequirement(region)
            if (gameResult is Result.Failure) {
                callback.onResult(Result.Failure(gameResult.error))
                return@launch
            }
            val gameResponse = (gameResult as Result.Success).data
            val userResult = fetchUserVerificationInfo(region)
            if (userResult is Result.Failure) {
                callback.onResult(Result.Failure(userResult.error))
                return@launch
            }
            val userInfo = (userResult as Result.Success).data
            val skipped = userInfo.hasSkipped

            when {
                // Example: hasIdentified false, hasSkipped true and forceDisplay false reports
                // success with no dialog; with forceDisplay true the same user falls through to
                // the dialog.
                userInfo.hasIdentified || (!forceDisplay && skipped) -> callback.onResult(Result.Success(gameResponse.buildResult(userInfo, false)))
                // Checked again because another openForm call may have shown a dialog while this
                // one was suspended in the fetches; the callback is not called in that case.
                isDialogShowing.get() -> Unit
                !WebViewCore.isAvailable() -> callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION))
                else -> {
                    dialog = RegistrationFormWebDialog(activity, region, locale, gameResponse, userInfo, callback).apply {
                        // Runs whatever dismisses the dialog, so the flag is reset and the caller
                        // hears of the close either way.
                        setOnDismissListener {
                            onDismiss()
                            callback.onDialogClosed()
                        }
                        setOnShowListener {
                            callback.onDialogShown()
                        }
                    }.showSafely()
                    isDialogShowing.set(true)
                }
            }
        }
    }

    companion object {

        /**
         * Lives in the companion object, so it is shared by every manager instance rather than
         * kept per activity.
         */
        private val isDialogShowing = AtomicBoolean(false)
    }
}
