/*
 * Holds the JSON body for the guest grant request, with keys set by Gson SerializedName. Callers
 * pass only uid and password. Client and redirect fields default from MetaDataProvider and
 * LoginConstants.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

/**
 * Default arguments are evaluated on each construction, so every instance reads MetaDataProvider
 * at that moment.
 */
@JacocoExcludeGenerated
internal class GuestGrantRequest(

    @SerializedName("uid")
    val uid: ULong,

    @SerializedName("password")
    val password: String,

    @SerializedName("response_type")
    val responseType: String = "token",

    @SerializedName("client_type")
    val clientType: Int = 2,

    @SerializedName("client_id")
    val clientId: String = MetaDataProvider.appId,

    @SerializedName("client_secret")
    val clientSecret: String = MetaDataProvider.appKey,

    @SerializedName("source")
    val source: Int = MetaDataProvider.channelSource,

    @SerializedName("redirect_uri")
    val redirectUri: String = LoginConstants.REDIRECT_URL
)
