/*
 * Mutable Gson model for one bound account; when JSON omits a key, the defaults remain, so
 * accountInfo stays null and the numbers stay zero.
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class BoundedAccount {
    @SerializedName("user_info")
    var accountInfo: AccountInfo? = null

    @SerializedName("platform")
    var platformType: Int = 0

    @SerializedName("create_time")
    var createTime: Long = 0

    /**
     * uid is read and written through ULongJsonAdapter instead of Gson's default String handling.
     */
    @JsonAdapter(ULongJsonAdapter::class)
    @SerializedName("uid")
    var uid: String = ""
}
