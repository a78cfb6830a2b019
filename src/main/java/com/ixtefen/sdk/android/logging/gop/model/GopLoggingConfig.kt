/*
 * Holds whether logging is enabled and an optional reason text.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
data class GopLoggingConfig(
    val enable: Boolean,
    val reason: String?
)
