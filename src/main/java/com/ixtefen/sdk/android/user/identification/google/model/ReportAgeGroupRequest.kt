/*
 * Holds the JSON body of the age-group report, with each field mapped to a snake_case key for
 * Gson.
 */
package com.ixtefen.sdk.android.user.identification.google.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

/**
 * appId is read from MetaDataProvider each time an instance is built, source defaults to 2, and
 * either age bound may be null.
 */
@JacocoExcludeGenerated
internal class ReportAgeGroupRequest(
    @SerializedName("app_id")
    val appId: Int = MetaDataProvider.appIdInt,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("age_lower")
    val ageLower: Int?,
    @SerializedName("age_upper")
    val ageUpper: Int?,
    @SerializedName("verification_status")
    val verificationStatus: Int,
    @SerializedName("source")
    val source: Int = 2
)
