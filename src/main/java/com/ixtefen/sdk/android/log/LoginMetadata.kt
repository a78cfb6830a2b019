/*
 * Holds the login details that GopLogger attaches to each batch of uploaded log lines.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal data class LoginMetadata(
    val openId: String,
    val accessToken: String,
    val loginPlatformType: Int,
    val loginPlatformAppInstalled: Boolean,
) : LogMetadata()
