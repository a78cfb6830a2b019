/*
 * Request body for guest registration that Gson serializes under the snake_case keys shown.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

/**
 * Only the password must be supplied; the other fields default to client type 2 and to values read
 * from MetaDataProvider and LoginConstants when the object is built.
 */
@JacocoExcludeGenerated
internal class GuestRegisterRequest(
    @SerializedName("password")
    val password: String,
    @SerializedName("client_type")
    val clientType: Int = 2,
    @SerializedName("app_id")
    val appId: Int = MetaDataProvider.appIdInt,
    @SerializedName("source")
    val source: Int = MetaDataProvider.channelSource,
    @SerializedName("redirect_uri")
    val redirectUri: String = LoginConstants.REDIRECT_URL
)
