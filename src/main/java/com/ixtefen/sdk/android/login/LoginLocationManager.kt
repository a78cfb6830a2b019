/*
 * Fetches a recommended server for a locale on a background dispatcher and hands the result back
 * on the main thread. The active token is obtained first and is passed, together with the guest
 * UID, to ServerRecommendationApi. A failure from either step is passed to the callback unchanged.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.api.ServerRecommendationApi
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * MSDK Localization Server Recommendation SDK
 */
object LoginLocationManager {
    @JvmStatic
    fun getRecommendedServer(activity: Activity, locale: Locale,
                             callback: Callback<RecommendedServerInfo>) {
        activity.lifecycleScope.launch(MSDKDispatchers.IO) {
            // A failed token lookup short-circuits the request: the server API is never called,
            // and that failure goes to the callback.
            var response: Result<RecommendedServerInfo> = when (val result = obtainActiveToken()) {
                is Result.Success -> {
                    val guestLoginUid = AccountManagerInternal.guestUIDIfLogin
                    when (val result = ServerRecommendationApi.getRecommendedServer(
                        result.data, guestLoginUid, locale
                    )) {
                        is Result.Success -> {
                            Result.Success(RecommendedServerInfo(result.data))
                        }
                        is Result.Failure -> {
                            result
                        }
                    }
                }
                is Result.Failure -> {
                    result
                }
            }
            // Both success and failure reach the callback on Dispatchers.Main.
            withContext(Dispatchers.Main) {
                callback.onResult(response)
            }
        }
    }
}
