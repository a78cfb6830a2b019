/*
 * Top-level helpers that expose the active session's token only while that token reports itself
 * valid, either as a nullable value or wrapped in a Result.
 */
@file:JvmName("AccountManagerInternalKt")

package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken

internal fun getActiveToken(): AuthToken? =
    AccountManagerInternal.activeSession?.token?.takeIf { it.isValid() }

internal fun obtainActiveToken(): Result<AuthToken> =
    getActiveToken()?.let { Result.Success(it) } ?: Result.Failure(LoginError.INVALID_TOKEN)
