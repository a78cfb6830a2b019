/*
 * Maps the server's token answer to an AuthToken result. A non-empty error wins, mapped by
 * TokenErrorReason or else defaultError; otherwise the fields must pass isValid. The caller's
 * platformType becomes loginPlatform, and the server's platform becomes originalPlatform.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.TokenErrorReason
import com.ixtefen.sdk.android.model.MSDKError

/**
 * The server's token answer; times are epoch seconds.
 */
class AuthTokenResponse : HandleErrorResponse() {
    /**
     * Fields the server leaves out keep these defaults.
     */
    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("open_id")
    var openId: String = ""

    @SerializedName("platform")
    var platform: Int = 0

    @SerializedName("expiry_time")
    var expiryTimeInSeconds: Long = 0

    @SerializedName("refresh_expiry_time")
    var refreshExpiryTimeInSeconds: Long = 0
}

/**
 * The token of a login on [platformType]; the server's error, or [defaultError] when it gave no
 * token.
 */
fun AuthTokenResponse.toAuthToken(platformType: Int, defaultError: MSDKError): Result<AuthToken> {
    // A null or empty error string counts as no error.
    error?.takeIf { it.isNotEmpty() }?.let {
        return Result.Failure(TokenErrorReason.toError(it) ?: defaultError)
    }
    // lastInspectTimeInSeconds stays 0, so the next login inspects this token with the server.
    val token = AuthToken(
        accessToken = accessToken,
        openId = openId,
        refreshToken = refreshToken,
        loginPlatform = platformType,
        originalPlatform = platform,
        expiryTimeInSeconds = expiryTimeInSeconds,
        refreshExpiryTimeInSeconds = refreshExpiryTimeInSeconds,
    )
    // For example, an access token with an empty open_id, or a platformType of 0, fails isValid
    // and gives defaultError.
    return if (token.isValid()) Result.Success(token) else Result.Failure(defaultError)
}
