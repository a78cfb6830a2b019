/*
 * Checks the SDK's start-up and global state under Robolectric, with AndroidHost.start booting the
 * app before each test. The tests read MSDK's application and swap MSDK.configs, then check that
 * ApiHostManager's base URLs and the CONFIG_CHANGED event follow. They also query installed apps
 * by platform number, read the legacy device ID twice and run exitApp's dialog fallback.
 */
package com.ixtefen.sdk.android

import host.AndroidHost
import android.content.pm.PackageInfo
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.utils.EventBus
import com.ixtefen.sdk.android.utils.Events
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootTest {

    private lateinit var app: android.app.Application

    @Before
    fun boot() {
        app = AndroidHost.start()
    }

    @Test
    fun initializerRunsFromTheManifest() {
        assertSame(app, MSDK.application)
        // An empty override host clears any override, so the hosts below are the ones built in for
        // the configured environment.
        MSDK.configs = MSDK.configs.newBuilder().overrideHost("").build()
        // Both base URLs carry the same number, 100, which the logging test also sees as the app
        // id.
        assertEquals("https://100.shop.example/", ApiHostManager.getHost(ApiHostType.MSHOP).baseUrl())
        assertEquals("https://100.push.example/", ApiHostManager.getHost(ApiHostType.PUSH).baseUrl())
    }

    @Test
    fun configsAreSetReadAndAnnounced() {
        val events = mutableListOf<Int>()
        // The handler records each event id it receives and returns FINISHED.
        EventBus.register { events += it; EventBus.EventResult.FINISHED }
        val configs = MSDKConfigs.Builder().setEnvironment(MSDK.Environment.TEST).overrideHost("http://127.0.0.1:1").build()
        MSDK.configs = configs
        // The announcement is checked only after idling the looper, where it may have been posted.
        AndroidHost.idle()
        assertSame(configs, MSDK.configs)
        assertEquals(listOf(Events.CONFIG_CHANGED), events)
        // An override serves every host type as given, with a trailing slash added for the base
        // URL.
        assertEquals("http://127.0.0.1:1/", ApiHostManager.getHost(ApiHostType.PUSH).baseUrl())
        MSDK.configs = configs.newBuilder().overrideHost("").build()
        // Outside production the test host serves, and an unknown environment value keeps the configured one
        assertEquals("https://testpush.example/", ApiHostManager.getHost(ApiHostType.PUSH).baseUrl())
        assertEquals(MSDK.Environment.TEST, MSDK.Environment.fromValue(9))
    }

    @Test
    fun platformAppInstalled() {
        // With only this package installed through the package manager shadow, platform 3 counts
        // as installed, while platform 6 and the unknown 99 are reported absent.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.lite" })
        assertTrue(MSDK.isPlatformAppInstalled(3))
        assertFalse(MSDK.isPlatformAppInstalled(6))
        assertFalse(MSDK.isPlatformAppInstalled(99))
    }

    @Test
    fun legacyDeviceIdIsStable() {
        val id = MSDK.deviceID
        assertTrue(id > 0)
        // A second read returns the same value, so the ID is kept rather than drawn again.
        assertEquals(id, MSDK.deviceID)
    }

    @Test
    fun exitAppWithoutComponentShowsTheDialog() {
        var shown = false
        // Without an exit component the SDK falls back to the callback's dialog, and it does so
        // before exitApp returns, since no idling follows.
        MSDK.exitApp(object : MSDK.OnExitAppCallback {
            override fun showExitDialog() {
                shown = true
            }
        })
        assertTrue(shown)
    }
}
