/*
 * Sets up the SDK at app start through AndroidX App Startup. create() stores the Application on
 * MSDK, registers an activity lifecycle observer, and registers API hosts in ApiHostManager,
 * grouped by ApiHostType. The class is also a JsInterfaceComponent that declares the two
 * JavaScript interface classes.
 */
package com.ixtefen.sdk.android

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import com.ixtefen.sdk.android.component.JsInterfaceComponent
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.jsInterface.MSDKJsInterface
import com.ixtefen.sdk.android.jsInterface.WebViewJsInterface
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleMonitor
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.ixtefen.sdk.android.model.CommonApiHost

class MSDKInitializer : Initializer<Unit>, JsInterfaceComponent {

    /**
     * Returns classes, not instances, for both MSDKJsInterface and WebViewJsInterface.
     */
    override fun getJsInterfaces() = setOf(
        MSDKJsInterface::class,
        WebViewJsInterface::class
    )

    /**
     * An empty list lets App Startup run this initializer without running any other initializer
     * first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        // The JsInterfaceComponent create runs before MSDK.application and the hosts are set.
        super<JsInterfaceComponent>.create(context)

        // initiate MSDK application
        val application = context.applicationContext as Application

        // This cast throws ClassCastException if applicationContext is not an Application.
        MSDK.application = application

        // ActivityLifecycleMonitor is a single shared object registered on the application.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleMonitor)


        // API Host Config for grouping the API Hosts
        ApiHostManager.apply {

            // Common API Hosts
            addHost(
                ApiHostType.COMMON,
                CommonApiHost()
            )

            //MSHOP API Host
            addProductionHost(
                ApiHostType.MSHOP,
                ApiProductionHost(
                    MSHOP_PRODUCTION_HOST,
                    MSHOP_PRODUCTION_BACKUP_HOST,
                )
            )

            //Push API Host
            addHost(
                ApiHostType.PUSH,
                ApiHost(
                    testHost = PUSH_TEST_HOST,
                    productionHost = ApiProductionHost(
                        host = PUSH_PRODUCTION_HOST,
                    )
                )
            )
        }
    }

    /**
     * Fixed host names passed to ApiHostManager; the push entry alone supplies a separate test
     * host.
     */
    companion object {
        private const val MSHOP_PRODUCTION_HOST = "shop.example"
        private const val MSHOP_PRODUCTION_BACKUP_HOST = "shop-backup.example"

        private const val PUSH_TEST_HOST = "testpush.example"
        private const val PUSH_PRODUCTION_HOST = "push.example"
    }

}
