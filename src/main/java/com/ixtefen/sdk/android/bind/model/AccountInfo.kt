package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import t7.FieldName

@JacocoExcludeGenerated
internal data class AccountInfo(
    @FieldName("gender") val gender: Int,
    @FieldName("nickname") val nickName: String,
    @FieldName("email") val email: String,
    @FieldName("icon") val icon: String,
)
