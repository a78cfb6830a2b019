/*
 * Enumerates three theme choices: Default, Light and Dark.
 */
package com.ixtefen.sdk.android.model

enum class ThemeType {
    Default,
    Light,
    Dark
}
