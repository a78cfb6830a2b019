/*
 * Holds the SDK's shared state: the Application, which is set internally, and the configs. The
 * configs fall back to a builder-made default on first read and post an EventBus event whenever
 * they are replaced. Device IDs come from DeviceIdManager, and the GOP ID is delivered
 * asynchronously on the main dispatcher through a callback. exitApp asks the first loaded
 * ExitAppComponent to exit and shows the caller's dialog when none does.
 */
package com.ixtefen.sdk.android

import android.app.Application
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.component.ComponentLoader
import com.ixtefen.sdk.android.component.ExitAppComponent
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.utils.EventBus
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MSDK {

    /**
     * lateinit: reading this before it is set throws UninitializedPropertyAccessException, and
     * BuildEnv.isDebuggable reads it.
     */
    lateinit var application: Application
        internal set

    @JvmStatic
    val versionName: String get() = "5.15.2"

    @JvmStatic
    val channelSource: Int get() = MetaDataProvider.channelSource

    @Volatile
    private lateinit var configsValue: MSDKConfigs

    // Falls back to default configs until configs are set
    @JvmStatic
    var configs: MSDKConfigs
        get() {
            // The default is stored, so later reads return that same instance until a setter call
            // replaces it.
            if (!::configsValue.isInitialized) {
                configsValue = MSDKConfigs.Builder().build()
            }
            return configsValue
        }
        set(configs) {
            configsValue = configs
            // The event is sent after the new value is stored, so a listener that reads configs
            // sees the new value.
            EventBus.sendEvent(3)
        }

    @JvmStatic
    fun isPlatformAppInstalled(platform: Int): Boolean {
        return AppManager.isInstalled(platform)
    }

    @JvmStatic
    val deviceID: Long get() = DeviceIdManager.getLegacyDeviceId()

    @JvmStatic
    fun getGOPDeviceID(callback: Callback<String>) {
        // Main.immediate runs the block at once when already on the main thread and otherwise
        // dispatches to it, so the callback runs on the main thread and receives Success.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val deviceId = DeviceIdManager.getDeviceId()
            callback.onResult(Result.Success(deviceId))
        }
    }

    @JvmOverloads
    fun exitApp(callback: OnExitAppCallback? = null) {
        // Any thrown exception, the absence of a registered component, or a null result all become
        // false.
        val exitApp = runCatching {
            ComponentLoader.getComponents(ExitAppComponent::class).firstOrNull()?.exitSdk() ?: false
        }.getOrDefault(false)

        if (!exitApp) {
            // With a null callback, nothing is shown.
            callback?.showExitDialog()
        }
    }

    enum class Environment(val value: Int) {
        PRODUCTION(0),

        @Suppress("unused")
        TEST(1),

        DEV(2);

        companion object {

            @JvmStatic
            fun fromValue(value: Int): Environment {
                // Unknown values fall back to the configured environment. This reads configs,
                // which falls back to default configs when none have been set.
                return entries.firstOrNull {
                    // Example: fromValue(2) gives DEV, while fromValue(7) gives
                    // configs.environment.
                    it.value == value
                } ?: configs.environment
            }
        }
    }

    interface OnExitAppCallback {
        fun showExitDialog()
    }
}
