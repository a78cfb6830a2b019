/*
 * A PlatformMatcher that may override initializePlatform to prepare its platform; the default does
 * nothing.
 */
package com.ixtefen.sdk.android.component

import android.content.Context

import com.ixtefen.sdk.android.PlatformMatcher

public interface PlatformComponent : PlatformMatcher {
    public fun initializePlatform(context: Context) {
        // no-op
    }
}
