/*
 * Immutable holder for a playable flag and three timestamps, all non-null, unlike their response
 * counterparts.
 */
package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class AntiAddictionInfo(
    val isPlayable: Boolean,
    val nextOpenTime: Long,
    val nextCloseTime: Long,
    val serverTime: Long,
)
