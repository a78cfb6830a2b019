/*
 * Gson-mapped user verification fields shared by response subclasses. The four play-time fields
 * are nullable, so a missing key stays null and UserVerificationInfoResponse can tell an absent
 * schedule from a zero. All other fields default to false or an empty string.
 */
package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
open class BaseUserVerificationInfoResponse {
    @SerializedName("has_user_skipped")
    var hasSkipped: Boolean = false

    @SerializedName("has_user_identified")
    var hasIdentified: Boolean = false

    @SerializedName("is_playable")
    var isPlayable: Boolean? = null

    @SerializedName("next_open_time")
    var nextOpenTime: Long? = null

    @SerializedName("next_close_time")
    var nextCloseTime: Long? = null

    @SerializedName("server_time")
    var serverTime: Long? = null

    @SerializedName("name")
    var name: String = ""

    @SerializedName("mobile")
    var mobile: String = ""

    @SerializedName("is_guardian")
    var isGuardian: Boolean = false

    @SerializedName("date_of_birth")
    var dateOfBirth: String = ""

    @SerializedName("prefill_mobile")
    var prefillMobile: String = ""
}
