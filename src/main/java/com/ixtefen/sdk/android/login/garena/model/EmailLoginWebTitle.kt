/*
 * Lists the content values sent to the email login page, and GarenaWebAuthHandler falls back to
 * LOGIN.
 */
package com.ixtefen.sdk.android.login.garena.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * @suppress
 */
@JacocoExcludeGenerated
public enum class EmailLoginWebTitle(public val value: String) {
    LOGIN("login"),
    CONNECT("connect")
}
