/*
 * Gets a user's age group from Google Play age signals and hands it to the SDK's identification
 * callback, taking one of two paths by region. For "br", it first asks the backend for the game
 * requirement. Only if that requirement's googleSwitch is on does it check the age range, report
 * it to the backend, and then fetch the user's verification info to combine with it. For any other
 * region, the local age range result is wrapped and returned directly, with no backend calls.
 * initialize must run before a "br" request, because that path uses the stored activity's
 * lifecycleScope. setFakeAgeRangeResult changes the result that later checks return.
 */
package com.ixtefen.sdk.android.user.identification.google

import android.app.Activity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.LocaleRegion
import com.ixtefen.sdk.android.user.identification.UserIdentificationCallback
import com.ixtefen.sdk.android.user.identification.api.UserIdentificationApi
import com.ixtefen.sdk.android.user.identification.google.api.GoogleUserIdentificationApi
import com.ixtefen.sdk.android.user.identification.handler.AgeSignalsHandler
import com.ixtefen.sdk.android.user.identification.handler.UserIdentificationHandler
import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult
import com.ixtefen.sdk.android.user.identification.model.UnifiedUserVerificationInfo
import com.ixtefen.sdk.android.user.identification.model.UserIdentificationResult
import com.google.auto.service.AutoService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AutoService generates a ServiceLoader entry under UserIdentificationHandler, so this class is
 * found through that interface rather than by direct reference.
 */
@AutoService(UserIdentificationHandler::class)
class GoogleAgeSignalsHandler : AgeSignalsHandler {

    companion object {
        private const val APP_REGION_US = "us"
        private const val APP_REGION_BR = "br"
    }

    /**
     * Read only on the "br" path; as a lateinit property, reading it before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    /**
     * Null means the real Play manager is used; otherwise it is passed to every
     * GoogleAgeSignalsManager created afterwards.
     */
    private var fakeAgeRangeResult: AgeRangeResult? = null

    override fun initialize(activity: Activity) {
        this.activity = activity
    }

    override fun isRegionSupport(region: String): Boolean {
        // Returns true only for the two region codes; how a region string is matched is left to
        // LocaleRegion.isRegion.
        return with(LocaleRegion) { region.isRegion(APP_REGION_US, APP_REGION_BR) }
    }

    override fun requestIdentification(
        region: String,
        locale: Locale,
        isVerified: Boolean,
        callback: UserIdentificationCallback
    ) {
        // Only "br" is gated on the backend switch; "us" and any unsupported region take the
        // direct local path below.
        if (with(LocaleRegion) { region.isRegion(APP_REGION_BR) }) {
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                // Reduces a successful requirement response to its googleSwitch flag, while a
                // failure passes through unchanged to the else branch.
                val gameRequirementResult: Result<Boolean> =
                    when (val requirementResult = UserIdentificationApi.getGameRequirement(region)) {
                        is Result.Success -> Result.Success(requirementResult.data.googleSwitch)
                        is Result.Failure -> requirementResult
                    }
                if (gameRequirementResult is Result.Success) {
                    val googleSwitch = gameRequirementResult.data
                    if (googleSwitch) {
                        checkAgeRangeAndReport(region, callback)
                    } else {
                        // When the switch is off, no age check runs and the caller gets
                        // UNSUPPORTED_OPERATION with this cause.
                        val failure = CommonError.UNSUPPORTED_OPERATION.withCauseMessage("google switch is off")
                        callback.onResult(Result.Failure(failure))
                        return@launch
                    }
                } else {
                    callback.onResult(gameRequirementResult as Result.Failure)
                    return@launch
                }
            }
        } else {
            // Only thirdPartyAgeGroup is filled here; userVerificationInfo is left at its default
            // because no backend info is fetched on this path.
            checkAgeRange { result ->
                val result = when (result) {
                    is Result.Success -> Result.Success(
                        UserIdentificationResult(
                            verificationInfo = UnifiedUserVerificationInfo(
                                thirdPartyAgeGroup = result.data,
                            )
                        )
                    )
                    is Result.Failure -> result
                }
                callback.onResult(result)
            }
        }
    }

    /**
     * Each call builds a new manager with the current fake value, logs the outcome, and forwards
     * the result unchanged.
     */
    private fun checkAgeRange(callback: Callback<AgeRangeResult>) {
        // Google Age Signal API only works on Android 6 and above
        if (!BuildEnv.Version.isAndroid6orAbove()) {
            val failure = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                "Can not use age signal APIs below Android 6"
            )
            callback.onResult(Result.Failure(failure))
            return
        }
        // The bound values are nullable in AgeRangeResult, so the log may show "null null".
        GoogleAgeSignalsManager(fakeAgeRangeResult).checkAgeRange { result ->
            if (result is Result.Success) {
                val ageRangeResult = (result as? Result.Success)?.data
                val ageLower = ageRangeResult?.ageLower
                val ageUpper = ageRangeResult?.ageUpper
                Logger.d("Check Google Age Signals success - $ageLower $ageUpper", false)
            } else {
                val msg = (result as Result.Failure).error.localizedMessage
                Logger.d("Check Google Age Signals failed - $msg", false)
            }
            callback.onResult(result)
        }
    }

    private fun checkAgeRangeAndReport(
        region: String,
        callback: UserIdentificationCallback
    ) {
        // A failed check does not stop the report. It is replaced by status 4 with null bounds, so
        // on Android 5, for example, the version-guard failure still sends a status-4 report.
        checkAgeRange { checkResult ->
            val ageRangeResult = (checkResult as? Result.Success)?.data
                ?: AgeRangeResult(verificationStatus = 4, ageLower = null, ageUpper = null)
            // The check answers through a callback, so a coroutine is started here to call the
            // suspend report API.
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                val reportResult = GoogleUserIdentificationApi.reportAgeGroup(
                    region = region,
                    ageLower = ageRangeResult.ageLower,
                    ageUpper = ageRangeResult.ageUpper,
                    verificationStatus = ageRangeResult.verificationStatus
                )
                // If the report fails, its failure goes straight to the callback and verification
                // info is never requested.
                when (reportResult) {
                    is Result.Success -> {
                        // report first, then get user verification info from BE
                        val result = withContext(MSDKDispatchers.IO) {
                            // Runs on MSDKDispatchers.IO after a successful report and pairs the
                            // backend's buildInfo with the age range that was reported, including
                            // a substituted status-4 result.
                            when (val infoResult = UserIdentificationApi.getUserVerificationInfo(region)) {
                                is Result.Success -> Result.Success(
                                    UserIdentificationResult(
                                        verificationInfo = UnifiedUserVerificationInfo(
                                            userVerificationInfo = infoResult.data.buildInfo(),
                                            thirdPartyAgeGroup = ageRangeResult
                                        )
                                    )
                                )
                                is Result.Failure -> infoResult
                            }
                        }
                        callback.onResult(result)
                    }
                    is Result.Failure -> callback.onResult(reportResult)
                }
            }
        }
    }

    /**
     * Passing null switches later checks back to the real manager; checks already started keep the
     * manager they were built with.
     */
    override fun setFakeAgeRangeResult(fakeAgeRangeResult: AgeRangeResult?) {
        this.fakeAgeRangeResult = fakeAgeRangeResult
    }
}
