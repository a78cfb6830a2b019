/*
 * Pairs each Facebook permission constant with its string value, for example EMAIL with "email".
 */
package com.ixtefen.sdk.android.login.facebook.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * @suppress
 */
@JacocoExcludeGenerated
internal enum class FacebookPermission(val value: String) {
    PROFILE("public_profile"),
    EMAIL("email"),
    FRIENDS("user_friends")
}
