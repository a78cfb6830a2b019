/*
 * Bundles the game requirement and the user verification info into one object that Gson serializes
 * under the keys game_requirement and user_requirement for the registration page.
 */
package com.ixtefen.sdk.android.registration.form.jsInterface.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.user.identification.model.BaseGameRequirementResponse
import com.ixtefen.sdk.android.user.identification.model.BaseUserVerificationInfoResponse
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class RegistrationRequirement(
    @SerializedName("game_requirement") var gameRequirement: BaseGameRequirementResponse,
    @SerializedName("user_requirement") var userVerificationInfo: BaseUserVerificationInfoResponse,
)
