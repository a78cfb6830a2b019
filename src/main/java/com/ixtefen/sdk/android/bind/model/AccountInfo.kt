/*
 * Gson-mapped user details for an account: gender as an integer, plus nickname, email and icon
 * strings; nickName reads the JSON key "nickname".
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
data class AccountInfo(
    @SerializedName("gender") val gender: Int,
    @SerializedName("nickname") val nickName: String,
    @SerializedName("email") val email: String,
    @SerializedName("icon") val icon: String,
)
