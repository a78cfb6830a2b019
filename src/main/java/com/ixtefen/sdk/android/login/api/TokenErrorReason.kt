/*
 * Defines the token error codes a server may return as string constants, and maps each known code
 * to an MSDK error. The StringDef annotation has source retention, so it only lets lint check the
 * arguments callers pass and leaves nothing at runtime.
 */
package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Token error reasons as string constants; [toError] maps them to an [MSDKError].
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@StringDef(
  TokenErrorReason.SERVER_ERROR, TokenErrorReason.AUTH_ERROR,
  TokenErrorReason.INVALID_GRANT, TokenErrorReason.ERROR_TOKEN,
  TokenErrorReason.ACCOUNT_SWAPPED, TokenErrorReason.ERROR_TOKEN_SESSION,
  TokenErrorReason.ERROR_USER_BAN,
)
annotation class TokenErrorReason {
  companion object {
    const val SERVER_ERROR: String = "server_error"
    const val AUTH_ERROR: String = "auth_error"
    const val INVALID_GRANT: String = "invalid_grant"
    const val ERROR_TOKEN: String = "error_token"
    const val ACCOUNT_SWAPPED: String = "error_account_swapped"
    const val ERROR_TOKEN_SESSION: String = "error_token_session"
    const val ERROR_USER_BAN: String = "error_user_ban"

    /**
     * Both error_token and error_token_session map to LoginError.INVALID_TOKEN. An unknown or null
     * reason gives null, and withCauseMessage runs only on a matched error, taking the raw reason.
     * For example, "error_user_ban" gives USER_BANNED with "error_user_ban" passed as the cause
     * message.
     */
    fun toError(@TokenErrorReason reason: String?): MSDKError? {
      return when (reason) {
        SERVER_ERROR -> CommonError.SERVER_ERROR
        AUTH_ERROR -> LoginError.INVALID_LOGIN_STATUS
        INVALID_GRANT -> LoginError.ACCESS_TOKEN_INVALID_GRANT
        ERROR_TOKEN -> LoginError.INVALID_TOKEN
        ACCOUNT_SWAPPED -> LoginError.ACCOUNT_SWAPPED
        ERROR_TOKEN_SESSION -> LoginError.INVALID_TOKEN
        ERROR_USER_BAN -> LoginError.USER_BANNED
        else -> null
      }?.withCauseMessage(reason)
    }
  }
}
