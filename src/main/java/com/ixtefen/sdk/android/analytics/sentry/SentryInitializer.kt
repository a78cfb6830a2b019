/*
 * Sets up the Sentry client as an androidx.startup initializer that runs after MSDKInitializer.
 * Inside the block handed to PrivacyPolicyManager.whenAgreed, it configures Sentry, adds a
 * before-send hook and a fragment lifecycle integration, and then registers SentryReportHandler
 * with ExceptionReporter. The hook rewrites each outgoing event's breadcrumbs and tags from login
 * metadata, SDK config and app package info.
 */
package com.ixtefen.sdk.android.analytics.sentry

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.privacy.PrivacyPolicyManager
import com.ixtefen.sdk.android.privacy.whenAgreed
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.fragment.FragmentLifecycleIntegration

class SentryInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        PrivacyPolicyManager.whenAgreed {
            SentryAndroid.init(context) { options ->
                val isDebug = BuildEnv.isDebuggable()
                // Sentry client options
                options.apply {
                    setDsn("https://SENTRY_PUBLIC_KEY@sentry.example/2")
                    setDebug(isDebug)
                    setRelease("MSDK_${MSDK.versionName}")
                    // Debug logging and environment both follow BuildEnv.isDebuggable(), which is
                    // read once per init.
                    setEnvironment(if (isDebug) "debug" else "release")
                    isEnableAutoSessionTracking = true
                    // Screenshots, view hierarchy, NDK capture and default PII are off; ANR
                    // detection, session tracking and stack traces stay on.
                    isAttachScreenshot = false
                    isAttachViewHierarchy = false
                    isEnableNdk = false
                    isAnrEnabled = true
                    isAttachStacktrace = true
                    isSendDefaultPii = false
                }
                setBeforeSendCallback(options)
                addFragmentIntegration(options)
            }
            // Set after SentryAndroid.init has run, so the handler's captureException calls go to
            // a configured client.
            ExceptionReporter.setReportHandler(SentryReportHandler())
        }
    }

    private fun addFragmentIntegration(options: SentryAndroidOptions) {
        // The two flags enable fragment lifecycle breadcrumbs and automatic fragment tracing.
        options.addIntegration(FragmentLifecycleIntegration(MSDK.application, true, true))
    }

    private fun createInfoBreadcrumb(category: String, message: String): Breadcrumb {
        val breadcrumb = Breadcrumb()
        breadcrumb.category = category
        breadcrumb.message = message
        breadcrumb.level = SentryLevel.INFO
        return breadcrumb
    }

    private fun setBeforeSendCallback(options: SentryAndroidOptions) {
        options.setBeforeSend { event, _ ->
            val loginExtra = LogMetadataFactory.create(LoginMetadata::class)
            // This replaces whatever breadcrumbs the event had with exactly these four. With no
            // login metadata, loginExtra is null and a message reads "openID: null".
            event.breadcrumbs = listOf(
                createInfoBreadcrumb("auth", "openID: ${loginExtra?.openId}"),
                createInfoBreadcrumb(
                    "auth",
                    "loginPlatform: ${PlatformType.getName(loginExtra?.loginPlatformType)}"
                ),
                createInfoBreadcrumb(
                    "auth",
                    "loginPlatformAppInstalled: ${loginExtra?.loginPlatformAppInstalled}"
                ),
                createInfoBreadcrumb("msdk", "Env: ${MSDK.configs.environment.name}"),
            )
            // Tags are replaced rather than merged, so tags set elsewhere on the event are
            // dropped.
            val tag = mapOf(
                "appID" to MetaDataProvider.appId,
                "appVersion" to PackageManagerUtils.getAppVersion(),
                "appName" to PackageManagerUtils.getAppName()
            )
            event.tags = tag
            // This always returns the event, so the hook never discards a report.
            return@setBeforeSend event
        }
    }

    /**
     * The options read MSDK.versionName, MSDK.configs and MSDK.application, so MSDKInitializer
     * must run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        MSDKInitializer::class.java,
    )
}
