/*
 * Holds the SDK's settings in an object whose constructor is private, so each instance comes from
 * Builder.build(). Builder keeps a default for every field; build() resolves the debug and
 * sensitive-log flags only at that point. newBuilder() copies a built object back into a Builder
 * so it can be changed and rebuilt. GuestLoginConfigs is a separate mutable holder that the built
 * object keeps by reference.
 */
package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import java.util.concurrent.TimeUnit

/**
 * Every property is a val, but guestLoginConfigs and extraUserAgent point to mutable objects, so
 * their contents can still change after build().
 */
@JacocoExcludeGenerated
class MSDKConfigs private constructor(
    val enableDebug: Boolean,
    val overrideHost: String,
    val overrideOAuthHost: String,
    val appKey: String,
    val environment: MSDK.Environment,
    val customStorageNamePrefix: String,
    val enablePermissionRationaleDialog: Boolean,
    val loadingIndicatorEnable: Boolean,
    val facebookGraphApiVersion: String,
    val inspectTokenInterval: Long,
    val refreshTokenInterval: Long,
    val guestLoginConfigs: GuestLoginConfigs,
    val hideSensitiveLog: Boolean,
    val extraUserAgent: Array<String>
) {
    @JacocoExcludeGenerated
    class Builder {
        /**
         * Null means the caller never set the flag, and build() then derives a value for it; the
         * other fields start with concrete defaults.
         */
        private var enableDebug: Boolean? = null
        private var hideSensitiveLog: Boolean? = null
        private var overrideHost: String = ""
        private var overrideOAuthHost: String = ""
        private var customStorageNamePrefix = ""
        private var appKey: String = ""
        private var environment = MSDK.Environment.PRODUCTION
        private var enablePermissionRationaleDialog: Boolean = true
        private var loadingIndicatorEnable: Boolean = true
        private var facebookGraphApiVersion: String = ""
        /**
         * These are milliseconds: one hour is 3,600,000 and two days is 172,800,000. They are kept
         * so the interval overrides can fall back to them.
         */
        private val defaultInspectTokenInterval: Long = TimeUnit.HOURS.toMillis(1)
        private val defaultRefreshTokenInterval: Long = TimeUnit.DAYS.toMillis(2) //2 days
        private var inspectTokenInterval: Long = defaultInspectTokenInterval
        private var refreshTokenInterval: Long = defaultRefreshTokenInterval
        /**
         * Each Builder starts with its own fresh GuestLoginConfigs, which stays until
         * setGuestLoginConfigs replaces it.
         */
        private var guestLoginConfigs = GuestLoginConfigs()
        private var extraUserAgent = arrayOf<String>()

        /**
         * The fallbacks are applied here, not in the setters, so call order does not matter. For
         * example, setEnvironment(PRODUCTION) with no setHideSensitiveLog gives hideSensitiveLog
         * true, whether it was called before or after other setters. An unset enableDebug takes
         * BuildEnv.isDebuggable().
         */
        fun build() =
            MSDKConfigs(
                enableDebug ?: BuildEnv.isDebuggable(),
                overrideHost,
                overrideOAuthHost,
                appKey,
                environment,
                customStorageNamePrefix,
                enablePermissionRationaleDialog,
                loadingIndicatorEnable,
                facebookGraphApiVersion,
                inspectTokenInterval,
                refreshTokenInterval,
                guestLoginConfigs,
                hideSensitiveLog ?: (environment == MSDK.Environment.PRODUCTION),
                extraUserAgent,
            )

        fun overrideHost(host: String) = apply {
            overrideHost = host
        }

        /**
         * A non-positive interval resets to the one-hour default rather than being stored. For
         * example, 0 gives 3,600,000 and 1,800,000 stays 1,800,000.
         */
        fun overrideInspectTokenInterval(interval: Long) = apply {
            this.inspectTokenInterval = if (interval <= 0) defaultInspectTokenInterval else interval
        }

        fun overrideOAuthHost(host: String) = apply {
            overrideOAuthHost = host
        }

        /**
         * Same guard as the inspect interval: -5 gives 172,800,000 (two days), and any positive
         * value is kept as given.
         */
        fun overrideRefreshTokenInterval(interval: Long) = apply {
            this.refreshTokenInterval = if (interval <= 0) defaultRefreshTokenInterval else interval
        }

        fun setAppKey(key: String) = apply {
            this.appKey = key
        }

        fun setDebugEnable(enable: Boolean) = apply {
            this.enableDebug = enable
        }

        fun setEnvironment(environment: MSDK.Environment) = apply {
            this.environment = environment
        }

        fun setExtraUserAgent(extraUserAgent: Array<String>) = apply {
            this.extraUserAgent = extraUserAgent
        }

        fun setFacebookGraphApiVersion(version: String) = apply {
            this.facebookGraphApiVersion = version
        }

        /**
         * The object is stored by reference, so later calls on it still change what build() passes
         * on.
         */
        fun setGuestLoginConfigs(configs: GuestLoginConfigs) = apply {
            this.guestLoginConfigs = configs
        }

        fun setHideSensitiveLog(enable: Boolean) = apply {
            this.hideSensitiveLog = enable
        }

        fun setLoadingIndicatorEnable(enable: Boolean) = apply {
            loadingIndicatorEnable = enable
        }

        fun setPermissionRationaleDialogEnable(enable: Boolean) = apply {
            enablePermissionRationaleDialog = enable
        }

        fun setStorageNamePrefix(prefix: String) = apply {
            customStorageNamePrefix = prefix
        }

    }

    /**
     * Outside code can read the flags, but writes go only through the chaining setters, which
     * change this instance in place and return it.
     */
    @JacocoExcludeGenerated
    class GuestLoginConfigs {
        var enableBackupFileVerification: Boolean = false
            private set

        var customExternalFileName: String = ""
            private set

        var enableCloudBackup: Boolean = true
            private set

        var enableLocalBackup: Boolean = true
            private set

        fun setBackupFileVerificationEnable(enable: Boolean) = apply {
            this.enableBackupFileVerification = enable
        }

        fun setCloudBackupEnable(enable: Boolean) = apply {
            this.enableCloudBackup = enable
        }

        fun setCustomExternalFileName(fileName: String) = apply {
            this.customExternalFileName = fileName
        }

        fun setLocalBackupEnable(enable: Boolean) = apply {
            this.enableLocalBackup = enable
        }

    }

    /**
     * Both nullable flags are passed as already-resolved values, so the new Builder no longer
     * derives hideSensitiveLog from the environment. The same GuestLoginConfigs and extraUserAgent
     * objects are shared with this instance.
     */
    fun newBuilder() =
        MSDKConfigs.Builder()
            .setDebugEnable(enableDebug)
            .overrideHost(overrideHost)
            .overrideOAuthHost(overrideOAuthHost)
            .setAppKey(appKey)
            .setEnvironment(environment)
            .setStorageNamePrefix(customStorageNamePrefix)
            .setPermissionRationaleDialogEnable(enablePermissionRationaleDialog)
            .setLoadingIndicatorEnable(loadingIndicatorEnable)
            .setFacebookGraphApiVersion(facebookGraphApiVersion)
            .overrideInspectTokenInterval(inspectTokenInterval)
            .overrideRefreshTokenInterval(refreshTokenInterval)
            .setGuestLoginConfigs(guestLoginConfigs)
            .setHideSensitiveLog(hideSensitiveLog)
            .setExtraUserAgent(extraUserAgent)
}
