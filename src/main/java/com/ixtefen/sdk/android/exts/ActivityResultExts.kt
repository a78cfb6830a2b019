package com.ixtefen.sdk.android.exts

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError

/**
 * Launches without throwing: an activity that cannot be started gives CANNOT_START_ACTIVITY.
 */
fun <I> ActivityResultLauncher<I>.launchSafely(input: I): Result<String> =
    runCatching { launch(input) }.fold(
        onSuccess = { Result.SUCCESS },
        onFailure = { Result.Failure(PlatformError.CANNOT_START_ACTIVITY withCauseMessage it.localizedMessage) }
    )

/**
 * RESULT_OK with [data] gives the data; anything else gives [error], or USER_CANCELLED without one.
 */
fun <T : Any> ActivityResult.mapToResult(data: T?, error: MSDKError?): Result<T> =
    if (resultCode == Activity.RESULT_OK && data != null) {
        Result.Success(data)
    } else {
        Result.Failure(error ?: CommonError.USER_CANCELLED)
    }
