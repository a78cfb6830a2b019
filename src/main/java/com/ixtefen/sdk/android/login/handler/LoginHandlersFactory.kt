/*
 * Builds login handlers by asking the LoginComponent instances that PlatformComponentManager
 * returns. Single-platform lookups ask the components for that platform in order and return the
 * first non-null handler, or null when none builds one. The multi-handler lookups walk every
 * component and each of its supportPlatformTypes and return lazy sequences, so handlers are only
 * built as the caller iterates.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.login.LoginComponent

internal object LoginHandlersFactory {

    fun getAuthHandler(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        platform: Int
    ): LoginAuthHandler? {
        return PlatformComponentManager.getComponents(platform, LoginComponent::class).firstNotNullOfOrNull {
            it.buildAuthHandler(platform, activity, activityResultCaller)
        }
    }

    fun getSecondaryLoginAuthHandlers(
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): Sequence<SecondaryLoginAuthHandler> {
        // mapNotNull drops the platform types for which a component builds no secondary handler.
        return PlatformComponentManager.getComponents(LoginComponent::class).flatMap { component ->
            component.supportPlatformTypes.asSequence().mapNotNull { platformType ->
                component.buildSecondaryLoginAuthHandler(platformType, activity, activityResultCaller)
            }
        }
    }

    fun getUnAuthHandlers(
        activity: Activity
    ): Sequence<LoginUnAuthHandler?> {
        // This uses map rather than mapNotNull, so the sequence can yield null for platforms
        // without an un-auth handler, and callers must skip those entries.
        return PlatformComponentManager.getComponents(LoginComponent::class).flatMap { component ->
            component.supportPlatformTypes.asSequence().map { platformType ->
                component.buildUnAuthHandler(platformType, activity)
            }
        }
    }

    fun getUnAuthHandler(
        activity: Activity,
        platform: Int
    ): LoginUnAuthHandler? {
        return PlatformComponentManager.getComponents(platform, LoginComponent::class).firstNotNullOfOrNull {
            it.buildUnAuthHandler(platform, activity)
        }
    }

    fun getTokenOwner(activity: Activity, platform: Int): LoginTokenOwner? {
        return PlatformComponentManager.getComponents(platform, LoginComponent::class).firstNotNullOfOrNull {
            it.buildTokenOwner(platform, activity)
        }
    }

    fun getTokenRefresher(activity: Activity, platform: Int): LoginTokenRefresher? {
        return PlatformComponentManager.getComponents(platform, LoginComponent::class).firstNotNullOfOrNull {
            it.buildTokenRefresher(platform, activity)
        }
    }
}
