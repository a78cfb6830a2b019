/*
 * Mirrors the backend's JSON envelope, mapped through the serialized names, so any field missing
 * from the JSON keeps its default.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import com.google.gson.annotations.SerializedName

/**
 *```json
 * {
 *   "code" : 0,
 *   "data" : ...,
 *   "error" : ""
 * }
 *```
 * */
@JacocoExcludeGenerated
public open class DataResponse<T> {
    /**
     * Starts at LegacyResponseCode.DEFAULT (-1000), so an envelope without a code is never
     * mistaken for SUCCESS (0).
     */
    @ResponseCode
    @SerializedName("code")
    public var code: Int = LegacyResponseCode.DEFAULT

    @SerializedName("data")
    public var data: T? = null

    @SerializedName("error")
    public var error: String = ""

    @SerializedName("error_detail")
    public open var errorDetail: String = ""
}
