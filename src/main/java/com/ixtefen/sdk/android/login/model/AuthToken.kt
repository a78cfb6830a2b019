package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * The SDK's token of a login on [loginPlatform]; times are epoch seconds.
 */
data class AuthToken(
    @SerializedName("access_token") override val accessToken: String,
    @SerializedName("open_id") override val openId: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("login_platform") override val loginPlatform: Int,
    @SerializedName("original_platform") val originalPlatform: Int,
    @SerializedName("expiry_time") var expiryTimeInSeconds: Long,
    @SerializedName("refresh_expiry_time") val refreshExpiryTimeInSeconds: Long = 0,
    @SerializedName("last_inspect_time") var lastInspectTimeInSeconds: Long = 0,
) : LoginToken, Serializable {

    override val primaryPlatform: Int get() = originalPlatform

    /**
     * Whether it names an account; an expired token is still valid here, as it can be refreshed.
     */
    override fun isValid(): Boolean = accessToken.isNotEmpty() && !openId.isNullOrEmpty() && loginPlatform != 0

    /**
     * 0 means the server gave no expiry for the refresh token.
     */
    fun isRefreshTokenExpired(): Boolean =
        refreshExpiryTimeInSeconds in 1 until TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    /**
     * A copy that the next login inspects with the server.
     */
    fun resetLastInspectTime(): AuthToken = copy(lastInspectTimeInSeconds = 0)
}
