/*
 * Runs the account manager's login flows end to end on a Robolectric activity, against the stub
 * server that AndroidHost starts before each test. Each result is checked through the SDK's own
 * state and through the server's record of calls. Tests read call counts by path before acting and
 * compare them afterwards, so every count is a difference and not a total. The await and logout
 * helpers turn callback APIs into return values by driving the host until an answer arrives.
 * Server settings that a test changes are put back in finally blocks, so later logins see the
 * defaults.
 */
package com.ixtefen.sdk.android.login

import host.AndroidHost
import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.guest.storage.GuestCookieStorage
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo
import com.ixtefen.sdk.android.model.CommonError
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Built in boot after AndroidHost.start(), and passed as the context to every SDK call in the
     * test.
     */
    private lateinit var game: Activity
    /**
     * A getter, so each use reads the server AndroidHost holds at that moment;
     * loginErrorsAreTheSdksOwn calls start() again partway through.
     */
    private val server get() = AndroidHost.server

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Matches the path exactly, for example "/oauth/logout"; query values are read separately
     * through each call's query map.
     */
    private fun count(path: String) = server.calls.count { it.path == path }

    /**
     * Gives AndroidHost.await a step that finishes a web login with LoginFlows.completeWebLogin,
     * so a call that needs a login page can still complete.
     */
    private fun <T> await(call: (Callback<T>) -> Unit) = AndroidHost.await(game, { LoginFlows.completeWebLogin(game, it) }, call)

    private fun logout(manager: AccountManager = AccountManager(game)): Boolean {
        // Starts as null so the wait below can tell "no answer yet" apart from a false answer; the
        // !! throws if the listener never answered.
        var outcome: Boolean? = null
        manager.logout(object : OnLogoutListener {
            override fun onLogout(success: Boolean) {
                outcome = success
            }
        })
        AndroidHost.idleUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun guestRegistersOnceThenSignsInWithItsAccount() {
        // Read before the first login, so the check below proves exactly one registration across
        // both logins: the second login reuses the account.
        val registered = count("/api/v2/oauth/guest:register")
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, LoginFlows.login(game, 4).last!!.first)
        assertTrue(AccountManager.isLoggedIn)
        assertTrue(logout())
        assertFalse(AccountManager.isLoggedIn)
        // Read after logout, so the second login must add one grant and no new registration.
        val grants = count("/api/v2/oauth/guest/token:grant")
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, LoginFlows.login(game, 4).last!!.first)
        assertEquals(registered + 1, count("/api/v2/oauth/guest:register"))
        assertEquals(grants + 1, count("/api/v2/oauth/guest/token:grant"))
        assertEquals(4, AccountManager.loginPlatformType)
    }

    @Test
    fun lastLoginIsRestoredAndInspectedWithItsSessionCookie() {
        // With no earlier login there is nothing to restore, so the call fails with INVALID_TOKEN.
        assertEquals(LoginError.INVALID_TOKEN, (await<String> { AccountManager(game).restoreLogin(it) } as Result.Failure).error)
        LoginFlows.login(game, 4)
        // An inspect interval of 1 lets the second restore inspect the token again; the sleep
        // below keeps the two inspections more than a second apart.
        MSDK.configs = MSDK.configs.newBuilder().overrideInspectTokenInterval(1).build()
        assertEquals(Result.SUCCESS, await<String> { AccountManager(game).restoreLogin(it) })
        // Inspections are at least a second apart
        Thread.sleep(1100)
        assertEquals(Result.SUCCESS, await<String> { AccountManager(game).restoreLogin(it) })
        // The inspection's answer set a session cookie, and the next inspection sent it back
        assertTrue(server.accounts.cookiesReceived.any { received -> server.accounts.sessionCookies.any { received.contains(it) } })
        // and sends it to no other host, even at the same path
        assertEquals(emptyList<Any>(), GuestCookieStorage().getCookies("http://elsewhere.example/oauth/token/inspect".toHttpUrl()))
    }

    @Test
    fun expiringTokenIsRefreshed() {
        // A one-hour token falls inside the refresh interval; the finally block restores 30 days,
        // which is 30 × 24 × 3600 = 2,592,000 seconds, for any later login.
        server.accounts.tokenLifetimeSeconds = 3600
        try {
            LoginFlows.login(game, 4)
        } finally {
            server.accounts.tokenLifetimeSeconds = 30L * 24 * 3600
        }
        val first = getActiveToken()!!
        val refreshed = count("/oauth/token/refresh")
        // An hour is less than the refresh interval, so the next login refreshes the token
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, LoginFlows.login(game, 4).last!!.first)
        assertEquals(refreshed + 1, count("/oauth/token/refresh"))
        // The refresh issues a new access token for the same openId, so the account itself is
        // unchanged.
        assertNotEquals(first.accessToken, getActiveToken()!!.accessToken)
        assertEquals(first.openId, getActiveToken()!!.openId)
    }

    @Test
    fun logoutEndsTheSessionOnTheServer() {
        LoginFlows.login(game, 4)
        val token = getActiveToken()!!
        assertTrue(logout())
        // Logout clears both the local token and the last login record, and the server must have
        // received the old access token as a query parameter.
        assertNull(getActiveToken())
        assertNull(AccountManager.lastLoginRecord)
        assertEquals(LoginError.INVALID_TOKEN, (obtainActiveToken() as Result.Failure).error)
        assertTrue(server.calls.any { it.path == "/oauth/logout" && it.query["access_token"] == token.accessToken })
    }

    @Test
    fun availablePlatformsAreTheServersThatTheSdkCanLogInWith() {
        // Copied with toList, so the finally block can restore the original platforms after the
        // list is changed below.
        val listed = server.accounts.loginPlatforms.toList()
        try {
            // The SDK has no component for platform 99
            server.accounts.loginPlatforms += 99
            // Platform 99 is on the server's list but is left out, so the result equals the
            // original list.
            assertEquals(Result.Success(listed), await<List<Int>> { AccountManager(game).getAvailableLoginPlatforms(it) })
            // With 99 as the only platform, no usable platform remains and the call fails with
            // INVALID_PARAMETERS instead of returning an empty list.
            server.accounts.loginPlatforms.retainAll(listOf(99))
            assertEquals(CommonError.INVALID_PARAMETERS, (await<List<Int>> { AccountManager(game).getAvailableLoginPlatforms(it) } as Result.Failure).error)
        } finally {
            server.accounts.loginPlatforms.clear()
            server.accounts.loginPlatforms += listed
        }
    }

    @Test
    fun recommendedServerFollowsTheLocale() {
        assertEquals(LoginError.INVALID_TOKEN, (await<RecommendedServerInfo> { LoginLocationManager.getRecommendedServer(game, Locale.US, it) } as Result.Failure).error)
        LoginFlows.login(game, 4)
        // Only after a login does the lookup succeed; the en-SG locale maps to server id "sg-1".
        val info = await<RecommendedServerInfo> { LoginLocationManager.getRecommendedServer(game, Locale("en", "SG"), it) }.unwrap()
        assertEquals("sg-1", info.serverId)
    }

    @Test
    fun accountAndEmailWebLogins() {
        for (platform in listOf(1, 13)) {
            // Each login must record its own platform in lastLoginRecord, first 1 and then 13.
            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, LoginFlows.login(game, platform).last!!.first)
            assertEquals(platform, AccountManager.lastLoginRecord!!.loginPlatform)
        }
        // Platform 1 shows up as /oauth/login with client_id 100, and platform 13 as
        // /universal/email/login with content=login.
        assertTrue(server.calls.any { it.path == "/oauth/login" && it.query["client_id"] == "100" })
        assertTrue(server.calls.any { it.path == "/universal/email/login" && it.query["content"] == "login" })
    }

    @Test
    fun loginErrorsAreTheSdksOwn() {
        shadowOfConnectivityOffline()
        // With the network reported as offline, the last status carries NETWORK_EXCEPTION as its
        // error.
        assertEquals(CommonError.NETWORK_EXCEPTION, LoginFlows.login(game, 4).last!!.second)
        // The host is started again before the next login, whose failure must be LOGIN_FAILED for
        // the unknown platform 99 rather than a network error.
        AndroidHost.start()
        val unknown = LoginFlows.login(game, 99).last!!
        assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR to LoginError.LOGIN_FAILED, unknown)
        assertFalse(AccountManager.isLoggedIn)
    }

    private fun shadowOfConnectivityOffline() {
        val connectivity = game.getSystemService(android.net.ConnectivityManager::class.java)!!
        // Sets null capabilities on the active network in Robolectric's connectivity shadow.
        org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
    }
}
