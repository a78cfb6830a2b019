package com.ixtefen.sdk.android.model

/** Errors of the platform the SDK runs on */
public object PlatformError {
    @JvmField
    public val CANNOT_START_ACTIVITY: MSDKError = MSDKError(2001, "The activity cannot be started")
}
