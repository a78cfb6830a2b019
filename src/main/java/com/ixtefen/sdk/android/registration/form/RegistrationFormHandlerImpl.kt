/*
 * Routes user identification for a few regions to a registration form and to a remote
 * identification API, and runs a repeating anti-addiction timer. An Activity must arrive through
 * initialize before any other call, because the lazily built form manager and the coroutine scope
 * both read it. API calls run on the IO dispatcher and their results are delivered on the main
 * thread. One timer, held in the companion, is re-armed after each successful fetch of
 * anti-addiction info and cancelled by a logout event from the EventBus.
 */
package com.ixtefen.sdk.android.registration.form

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppTimer
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.LocaleRegion
import com.ixtefen.sdk.android.user.identification.AntiAddictionCallback
import com.ixtefen.sdk.android.user.identification.UserIdentificationCallback
import com.ixtefen.sdk.android.user.identification.api.UserIdentificationApi
import com.ixtefen.sdk.android.user.identification.handler.RegistrationFormHandler
import com.ixtefen.sdk.android.user.identification.handler.UserIdentificationHandler
import com.ixtefen.sdk.android.user.identification.model.AntiAddictionInfo
import com.ixtefen.sdk.android.user.identification.model.GameRequirement
import com.ixtefen.sdk.android.user.identification.model.RegistrationFormResult
import com.ixtefen.sdk.android.user.identification.model.UserIdentificationResult
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo
import com.ixtefen.sdk.android.utils.EventBus
import com.google.auto.service.AutoService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AutoService generates the service-provider entry so that a ServiceLoader lookup for
 * UserIdentificationHandler can find this class.
 */
@AutoService(UserIdentificationHandler::class)
internal class RegistrationFormHandlerImpl : RegistrationFormHandler {

    companion object {

        /**
         * Kept in the companion, so every handler instance shares one timer reference, and each
         * setup cancels the previous timer before storing a new one.
         */
        @Volatile
        private var antiAddictionTimer: AppTimer? = null

        /**
         * Built lazily and reused, so registerLogoutEventObserver always unregisters and
         * re-registers the same instance instead of adding copies.
         */
        private val antiAddictionLogoutObserver by lazy {
            EventBus.Observer {
                // Event 2 is the logout event: stop the running timer
                if (it == 2) {
                    antiAddictionTimer?.cancel()
                }
                EventBus.EventResult.CONTINUE
            }
        }
    }

    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    /**
     * Created on first use from the activity set at that moment, so a later initialize with
     * another activity does not rebuild it.
     */
    private val registrationFormManager by lazy { RegistrationFormManager(activity) }

    private fun buildRegistrationFormCallback(callback: UserIdentificationCallback): RegistrationFormCallback {
        return object : RegistrationFormCallback {

            override fun onDialogClosed() {
                callback.onFormClosed()
            }

            override fun onDialogShown() {
                callback.onFormShown()
            }

            override fun onResult(result: Result<RegistrationFormResult>) {
                // A failure is passed through unchanged, and a success is wrapped as a
                // UserIdentificationResult.
                val resultToSend = when (result) {
                    is Result.Failure -> result
                    is Result.Success -> {
                        val data = result.data
                        Result.Success(UserIdentificationResult(data))
                    }
                }
                callback.onResult(resultToSend)
            }
        }
    }

    override fun initialize(activity: Activity) {
        this.activity = activity
    }

    override fun isRegionSupport(region: String): Boolean {
        return with(LocaleRegion) { region.isRegion("vn", "kr", "cn") }
    }

    override fun requestIdentification(
        region: String,
        locale: Locale,
        isCancelable: Boolean,
        callback: UserIdentificationCallback
    ) {
        // Upper-casing with Locale.ROOT keeps the region code the same whatever the device locale
        // is.
        val regionUpperCase = with(LocaleRegion) { region.normalizedRegion() }.uppercase(Locale.ROOT)

        registrationFormManager.openForm(
            regionUpperCase,
            locale,
            isCancelable,
            buildRegistrationFormCallback(callback)
        )
    }

    override fun getIdentificationFormRequirement(
        region: String,
        callback: Callback<GameRequirement>
    ) {
        // Starts on the main thread, switches to IO for the request, then resumes on main, so the
        // callback runs on the main thread.
        activity
            .lifecycleScope
            .launch(Dispatchers.Main.immediate) {
                val resultFromApi = withContext(MSDKDispatchers.IO) {
                    UserIdentificationApi.getGameRequirement(region)
                }
                val result = when (resultFromApi) {
                    is Result.Failure -> resultFromApi
                    is Result.Success -> {
                        val data = resultFromApi.data
                        Result.Success(data.buildRequirement())
                    }
                }
                callback.onResult(result)
            }
    }

    override fun getUserVerificationInfo(
        region: String,
        callback: Callback<UserVerificationInfo>
    ) {
        registrationFormManager.getUserVerificationInfo(region, callback)
    }

    private suspend fun fetchAntiAddictionInfo(
        region: String,
        callback: Callback<AntiAddictionInfo>
    ) {
        val resultFromApi = withContext(MSDKDispatchers.IO) {
            UserIdentificationApi.getUserVerificationInfo(region)
        }
        val result = when (resultFromApi) {
            is Result.Failure -> resultFromApi
            is Result.Success -> {
                val data = resultFromApi.data
                val info = data.buildAntiAddictionInfo()
                if (info == null) {
                    // A successful response that yields no anti-addiction info is reported as an
                    // unsupported operation.
                    Result.Failure(CommonError.UNSUPPORTED_OPERATION)
                } else {
                    Result.Success(info)
                }
            }
        }

        // Switches back to main so the callback runs there, including when this is called from the
        // timer.
        withContext(Dispatchers.Main.immediate) {
            callback.onResult(result)
        }
    }

    override fun getAntiAddictionInfo(region: String, callback: AntiAddictionCallback) {
        activity
            .lifecycleScope
            .launch(Dispatchers.Main.immediate) {
                fetchAntiAddictionInfo(region) { resultInfo ->
                    callback.onResult(resultInfo)

                    // Only a success re-arms the timer; after a failure, any timer already running
                    // is left as it is.
                    if (resultInfo is Result.Success) {
                        setupAntiAddictionTimerIfNeeded(
                            region,
                            resultInfo.data,
                            callback
                        )
                    }
                }
            }
    }

    private fun needSetupAntiAddictionTimer(info: AntiAddictionInfo): Boolean {
        // For example, a playable user with serverTime 100 and nextCloseTime 160 needs a timer,
        // while a nextCloseTime of 0 never does.
        return info.isPlayable && info.nextCloseTime > 0 && info.serverTime < info.nextCloseTime
    }

    private fun registerLogoutEventObserver(observer: EventBus.Observer) {
        // Prevent adding multiple observers
        EventBus.unregister(observer)
        // Unregistering first leaves exactly one registration, however many times the timer is set
        // up.
        EventBus.register(observer)
    }

    private fun setupAntiAddictionTimerIfNeeded(
        region: String,
        info: AntiAddictionInfo,
        callback: AntiAddictionCallback,
    ): Boolean {
        // Cancelling first means a new query replaces the old timer rather than adding a second
        // one, and it also stops the old timer when no new one is needed.
        antiAddictionTimer?.cancel()

        if (!needSetupAntiAddictionTimer(info)) {
            return false
        }

        // The time gap is multiplied by 1000, so 160 - 100 gives 60000.
        val duration = (info.nextCloseTime - info.serverTime) * 1000L
        // When the timer fires, the info is fetched again. If the user is still playable with a
        // later close time, a new timer is armed and nothing is reported; otherwise
        // onTimeLimitReached is called. The fetched result is not passed to onResult here.
        antiAddictionTimer = AppTimer().start(duration) {
            fetchAntiAddictionInfo(region) { resultInfo ->
                val isSetupSuccess = when (resultInfo) {
                    is Result.Failure -> false
                    is Result.Success -> setupAntiAddictionTimerIfNeeded(
                        region,
                        resultInfo.data,
                        callback
                    )
                }
                // A failed fetch is also treated as reaching the time limit.
                if (!isSetupSuccess) {
                    callback.onTimeLimitReached()
                }
            }
        }
        registerLogoutEventObserver(antiAddictionLogoutObserver)
        return true
    }
}
