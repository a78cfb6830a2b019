package com.ixtefen.sdk.android

/**
 * Tells whether a component serves a platform type.
 */
interface PlatformMatcher {
    fun match(platform: Int): Boolean
}
