/*
 * Gson-mapped server fields for form and age requirements, each keeping its default when its JSON
 * key is absent. buildRequirement copies these five fields into an immutable GameRequirement.
 * buildResult combines that requirement with the skip and identified flags of a
 * UserVerificationInfoResponse and a display flag supplied by the caller.
 */
package com.ixtefen.sdk.android.user.identification.model

import com.google.gson.annotations.SerializedName

open class BaseGameRequirementResponse {
    @SerializedName("is_form_required")
    var isRequired: Boolean = false

    @SerializedName("game_min_age")
    var gameMinimumAge: Int = 0

    @SerializedName("gov_min_age")
    var govMinimumAge: Int = 0

    @SerializedName("is_skippable")
    var isSkippable: Boolean = false

    @SerializedName("verify_order")
    var verifyOrder: List<String> = emptyList()

    fun buildRequirement(): GameRequirement {
        return GameRequirement(
            isRequired = isRequired,
            gameMinimumAge = gameMinimumAge,
            govMinimumAge = govMinimumAge,
            isSkippable = isSkippable,
            verifyOrder = verifyOrder,
        )
    }

    /**
     * Calls buildRequirement again, so each result holds a fresh GameRequirement that reflects the
     * fields at call time.
     */
    fun buildResult(response: UserVerificationInfoResponse, wasFormDisplayed: Boolean): RegistrationFormResult {
        return RegistrationFormResult(
            gameRequirement = buildRequirement(),
            hasUserSkipped = response.hasSkipped,
            hasUserIdentified = response.hasIdentified,
            wasFormDisplayed = wasFormDisplayed,
        )
    }
}
