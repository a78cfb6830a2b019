/*
 * Base for platform components that match a platform when its integer type appears in
 * supportPlatformTypes. Two instances are equal when they are the same concrete class with the
 * same array contents, and hashCode combines those two parts, so equal components hash alike.
 */
package com.ixtefen.sdk.android.component

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

public abstract class BasePlatformComponent : PlatformComponent {

    public abstract val supportPlatformTypes: IntArray

    /**
     * An empty supportPlatformTypes array matches no platform.
     */
    override fun match(platform: Int): Boolean {
        return supportPlatformTypes.any { it == platform }
    }

    @JacocoExcludeGenerated
    override fun equals(other: Any?): Boolean {
        if (other !is BasePlatformComponent) {
            return false
        }
        // contentEquals compares elements, because arrays otherwise compare by identity.
        return this::class == other::class
                && supportPlatformTypes.contentEquals(other.supportPlatformTypes)
    }

    @JacocoExcludeGenerated
    override fun hashCode(): Int {
        return 31 * this::class.hashCode() + supportPlatformTypes.contentHashCode()
    }
}
