/*
 * Gson-mapped response listing the accounts already bound and the platform types still available
 * as integers, plus an error string that may be null.
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal data class BindPlatformInfoResponse(
    @SerializedName("bounded_accounts") val boundedAccounts: List<BoundedAccount>,
    @SerializedName("available_platforms") val availablePlatforms: List<Int>,
    @SerializedName("error") val error: String?
)
