package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter

import t7.FieldAdapter
import t7.FieldName

@JacocoExcludeGenerated
internal class BoundedAccount {
    @FieldName("user_info")
    var accountInfo: AccountInfo? = null

    @FieldName("platform")
    var platformType: Int = 0

    @FieldName("create_time")
    var createTime: Long = 0

    /**
     * uid is read through ULongJsonAdapter into a String and defaults to empty.
     */
    @FieldAdapter(ULongJsonAdapter::class)
    @FieldName("uid")
    var uid: String = ""
}
