/*
 * Adds two more Gson-mapped fields, web_url and google_switch, to the base response;
 * buildRequirement does not copy them.
 */
package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class GameRequirementResponse : BaseGameRequirementResponse() {
    @SerializedName("web_url")
    var webUrl: String = ""

    @SerializedName("google_switch")
    var googleSwitch: Boolean = false
}
