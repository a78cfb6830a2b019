package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.utils.MetaDataProvider
import t7.FieldName

/**
 * Request body for guest registration. Only the password must be given; every other field defaults
 * from app metadata or login constants.
 */
@JacocoExcludeGenerated
internal class GuestRegisterRequest(
    @FieldName("password")
    val password: String,
    @FieldName("client_type")
    val clientType: Int = 2,
    @FieldName("app_id")
    val appId: Int = MetaDataProvider.appIdInt,
    @FieldName("source")
    val source: Int = MetaDataProvider.getChannelSource(),
    @FieldName("redirect_uri")
    val redirectUri: String = LoginConstants.REDIRECT_URL
)
