/*
 * Adds verification status, age group and source to the inherited response fields, then turns them
 * into immutable models.
 */
package com.ixtefen.sdk.android.user.identification.model

import com.google.gson.annotations.SerializedName

class UserVerificationInfoResponse : BaseUserVerificationInfoResponse() {
    @VerificationStatus
    @SerializedName("verification_status")
    var verificationStatus: String = ""

    @SerializedName("age_group")
    var ageGroup: String = ""

    @VerifySource
    @SerializedName("verify_source")
    var verifySource: Int = 0

    fun buildAntiAddictionInfo(): AntiAddictionInfo? {
        // The mutable properties are copied into locals so Kotlin can smart-cast them to non-null
        // after the check below.
        val isPlayable = this.isPlayable
        val nextOpenTime = this.nextOpenTime
        val nextCloseTime = this.nextCloseTime
        val serverTime = this.serverTime

        // All four values must be present. If any key is missing, for example server_time, the
        // whole result is null rather than a partial object.
        return if (isPlayable != null && nextOpenTime != null && nextCloseTime != null && serverTime != null) {
            AntiAddictionInfo(
                isPlayable = isPlayable,
                nextOpenTime = nextOpenTime,
                nextCloseTime = nextCloseTime,
                serverTime = serverTime,
            )
        } else {
            null
        }
    }

    fun buildInfo(): UserVerificationInfo {
        return UserVerificationInfo(
            verificationStatus = verificationStatus,
            ageGroup = ageGroup,
            verifySource = verifySource,
        )
    }
}
