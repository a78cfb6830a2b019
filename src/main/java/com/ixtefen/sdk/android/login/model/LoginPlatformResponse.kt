/*
 * Gson model of the server's list of platform type ids, empty when the field is absent.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

class LoginPlatformResponse {
    @SerializedName("platforms")
    var platforms: List<Int> = emptyList()
}
