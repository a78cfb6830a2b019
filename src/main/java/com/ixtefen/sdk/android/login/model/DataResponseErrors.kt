package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.api.TokenErrorReason
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.MSDKError

/**
 * The error the server's answer names, SERVER_ERROR when it names none the SDK knows.
 */
fun DataResponse<*>.getError(): MSDKError = TokenErrorReason.toError(error) ?: CommonError.SERVER_ERROR
