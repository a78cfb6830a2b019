/*
 * Gson request body for the guest session exchange, serialized with snake_case keys.
 */
package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class ExchangeGuestTokenRequestParam(
    @SerializedName("open_id") val openId: String,
    @SerializedName("access_token") val accessToken: String,
) {
    /**
     * Read from MetaDataProvider as a string when the object is built, unlike the integer app_id
     * query parameter in BindApi.
     */
    @SerializedName("app_id")
    val appId: String = MetaDataProvider.appId
}
