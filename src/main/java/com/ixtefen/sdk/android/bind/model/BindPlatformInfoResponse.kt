package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import t7.FieldName

/**
 * Only error is declared nullable; both lists are declared non-null.
 */
@JacocoExcludeGenerated
internal data class BindPlatformInfoResponse(
    @FieldName("bounded_accounts") val boundedAccounts: List<BoundedAccount>,
    @FieldName("available_platforms") val availablePlatforms: List<Int>,
    @FieldName("error") val error: String?
)
