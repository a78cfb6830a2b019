/*
 * Response body of guest registration, from which Gson fills only the uid.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.JsonAdapter

@JacocoExcludeGenerated
internal class GuestRegisterResponse {
    /**
     * ULongJsonAdapter converts the JSON uid into this String, which keeps its initial value if
     * the field is missing.
     */
    @SerializedName("uid")
    @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
}
