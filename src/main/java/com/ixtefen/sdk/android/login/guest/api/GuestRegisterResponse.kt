package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import t7.FieldName
import t7.JsonAdapter

@JacocoExcludeGenerated
internal class GuestRegisterResponse {
    /**
     * Parsed through ULongJsonAdapter rather than as a plain JSON number.
     */
    @FieldName("uid")
    @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
}
