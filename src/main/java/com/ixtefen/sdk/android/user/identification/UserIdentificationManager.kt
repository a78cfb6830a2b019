/*
 * Routes identification and age-related requests from an activity to pluggable handlers that are
 * loaded once, at construction. Form queries go to the first RegistrationFormHandler, fake age
 * results go to the first AgeSignalsHandler, and identification requests go to the first handler
 * whose isRegionSupport accepts the locale's country. When no handler fits, the callback receives
 * a Result.Failure with CommonError.UNSUPPORTED_OPERATION rather than an exception.
 */
package com.ixtefen.sdk.android.user.identification

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.component.ComponentLoader
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.user.identification.handler.AgeSignalsHandler
import com.ixtefen.sdk.android.user.identification.handler.RegistrationFormHandler
import com.ixtefen.sdk.android.user.identification.handler.UserIdentificationHandler
import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult
import com.ixtefen.sdk.android.user.identification.model.GameRequirement
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo
import com.ixtefen.sdk.android.utils.LocaleUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Coroutines launched here use the activity's lifecycleScope, to which this class delegates
 * CoroutineScope.
 */
class UserIdentificationManager(private val activity: Activity) : CoroutineScope by activity.lifecycleScope {

    /**
     * Each component is initialized with the activity as the list is built, and list order decides
     * which handler wins in every firstOrNull and find lookup below.
     */
    internal val handlers = ComponentLoader.getComponents(UserIdentificationHandler::class).onEach {
        it.initialize(activity)
    }.toList()

    fun getAntiAddictionInfo(callback: AntiAddictionCallback) {
        // These callback-only overloads forward an empty region string to the region-taking
        // versions.
        getAntiAddictionInfo(region = "", callback)
    }

    fun getIdentificationFormRequirement(callback: Callback<GameRequirement>) {
        getIdentificationFormRequirement(region = "", callback)
    }

    fun getUserVerificationInfo(callback: Callback<UserVerificationInfo>) {
        getUserVerificationInfo(region = "", callback)
    }

    fun requestIdentification(locale: String, callback: UserIdentificationCallback) {
        requestIdentification(locale, forceFormDisplay = false, callback)
    }

    fun setFakeAgeRangeResult(result: AgeRangeResult?) {
        // Only the first AgeSignalsHandler receives the value. If none is loaded, the call does
        // nothing, and a null value is passed through unchanged.
        handlers.filterIsInstance<AgeSignalsHandler>().firstOrNull()?.setFakeAgeRangeResult(result)
    }

    fun getAntiAddictionInfo(region: String = "", callback: AntiAddictionCallback) {
        // Unlike requestIdentification, no region match is made and nothing is launched, so the
        // failure below reaches the callback synchronously on the calling thread.
        val registrationFormHandler = handlers.filterIsInstance<RegistrationFormHandler>().firstOrNull()
        if (registrationFormHandler != null) {
            registrationFormHandler.getAntiAddictionInfo(region, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION))
        }
    }

    fun getIdentificationFormRequirement(region: String = "", callback: Callback<GameRequirement>) {
        val registrationFormHandler = handlers.filterIsInstance<RegistrationFormHandler>().firstOrNull()
        if (registrationFormHandler != null) {
            registrationFormHandler.getIdentificationFormRequirement(region, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }

    fun getUserVerificationInfo(region: String = "", callback: Callback<UserVerificationInfo>) {
        val registrationFormHandler = handlers.filterIsInstance<RegistrationFormHandler>().firstOrNull()
        if (registrationFormHandler != null) {
            registrationFormHandler.getUserVerificationInfo(region, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }

    fun requestIdentification(locale: String, forceFormDisplay: Boolean = false, callback: UserIdentificationCallback) {
        // Main.immediate runs the block at once when already on the main thread instead of
        // re-dispatching, so the failure result below is delivered on the main thread.
        launch(Dispatchers.Main.immediate) {
            val targetLocale = LocaleUtils.parseLocale(locale)
            // A parsed country of "cn" becomes the region "CN" that the handlers are asked about.
            val region = targetLocale.country.uppercase()
            val handler = handlers.find { it.isRegionSupport(region) }

            if (handler != null) {
                handler.requestIdentification(region, targetLocale, forceFormDisplay, callback)
            } else {
                callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Unsupported region")))
            }
        }
    }
}
