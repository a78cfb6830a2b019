/*
 * Gson model of the logging config reply, mapping its status code and reason fields.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
data class GopLoggingConfigResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("reason")
    val reason: String
)
