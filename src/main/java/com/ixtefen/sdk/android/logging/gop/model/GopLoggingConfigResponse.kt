package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import t7.c_2

/**
 * Both fields are non-null Kotlin types, read from "status" and "reason".
 */
@JacocoExcludeGenerated
data class GopLoggingConfigResponse(
    @c_2("status")
    val status: Int,
    @c_2("reason")
    val reason: String
)
