/*
 * Runs logins that hand off to another app, a browser or a sign-in screen, with the test playing
 * that other side. Each test then checks the resulting token, the recorded platform and the stub
 * server's exchange calls. The login helper starts AccountManager.login with a Statuses collector
 * and lets AndroidHost drive the activity, offering each request to an answering lambda until the
 * statuses are done. The facebook helper builds such a lambda for Facebook's screen. The Google
 * tests drive the proxy activity themselves, either by following the browser's redirect page or by
 * passing a sign-in result to GoogleAuthHandler.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.activity.result.ActivityResult
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.login.facebook.FacebookLogger
import com.ixtefen.sdk.android.login.google.GoogleAuthHandler
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.model.CommonError
import com.linecorp.linesdk.auth.LineLoginApi
import host.AndroidHost
import java.net.URL
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {

    private lateinit var game: Activity
    private val server get() = AndroidHost.server

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Exact path match; used as a before-and-after difference, for example exchanges + 1.
     */
    private fun count(path: String) = server.calls.count { it.path == path }

    /**
     * Logs in on [platform]; the other app that the SDK asks plays its part through [app], which
     * answers the request it picks with a result code and data.
     */
    private fun login(platform: Int, app: (Intent) -> Pair<Int, Intent?>?): LoginFlows.Statuses {
        val statuses = LoginFlows.Statuses()
        AccountManager(game).login(platform, statuses)
        // The block's last value, statuses.done, is the condition that ends the drive.
        AndroidHost.drive(game) {
            AndroidHost.answerOtherApp(game, app)
            statuses.done
        }
        return statuses
    }

    /**
     * A token for the current Facebook app id and user fb-user with only public_profile, issued
     * now and expiring 3,600,000 ms (one hour) later.
     */
    private fun facebookToken(token: String) = AccessToken(
        token, FacebookSdk.getApplicationId(), "fb-user", listOf("public_profile"), null, null,
        AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), Date(), null,
    )

    /** Facebook's login screen: it signs the player in with [token], or the player backs out. */
    private fun facebook(token: String?): (Intent) -> Pair<Int, Intent?>? = { intent ->
        if (intent.component?.className != "com.facebook.FacebookActivity") null
        else if (token == null) Activity.RESULT_CANCELED to null
        else {
            // Reads back the request the SDK placed in the intent, so the token result is created
            // for that same request; any other intent gets null and goes unanswered.
            @Suppress("DEPRECATION")
            val request = intent.getBundleExtra("com.facebook.LoginFragment:Request")?.getParcelable<LoginClient.Request>("request")
            Activity.RESULT_OK to Intent().putExtra(
                "com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, facebookToken(token))
            )
        }
    }

    @Test
    fun facebookLoginExchangesItsTokenAndRefreshes() {
        // The one-hour lifetime covers only the first login, so its token is inside the refresh
        // interval when the second login runs.
        server.accounts.tokenLifetimeSeconds = 3600
        val statuses = try {
            login(3, facebook("fb-${UUID.randomUUID()}"))
        } finally {
            server.accounts.tokenLifetimeSeconds = 30L * 24 * 3600
        }
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, statuses.last!!.first)
        assertEquals(3, AccountManager.loginPlatformType)
        val first = getActiveToken()!!
        // The platform token for 3 is Facebook's current token, not the SDK's own token.
        assertEquals(AccessToken.getCurrentAccessToken()!!.token, AccountManager(game).getPlatformAccessToken(3))

        // The SDK's token expires within the refresh interval: Facebook's token is exchanged again
        val exchanges = count("/oauth/token/facebook/exchange")
        // This lambda answers nothing, so the second login cannot show Facebook's screen and must
        // exchange the stored Facebook token again.
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, login(3) { null }.last!!.first)
        assertEquals(exchanges + 1, count("/oauth/token/facebook/exchange"))
        assertNotEquals(first.accessToken, getActiveToken()!!.accessToken)
        assertEquals(first.openId, getActiveToken()!!.openId)
    }

    @Test
    fun lineLoginThroughTheLineApp() {
        // Answers only the LINE login action, with a SUCCESS code and token; the server must then
        // see that token in the LINE exchange form.
        val statuses = login(6) { intent ->
            if (intent.action != LineLoginApi.ACTION_LOGIN) null
            else Activity.RESULT_OK to Intent()
                .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token-1")
        }
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, statuses.last!!.first)
        assertEquals(6, AccountManager.lastLoginRecord!!.loginPlatform)
        assertTrue(server.calls.any { it.path == "/oauth/token/line/exchange" && it.form["line_access_token"] == "line-token-1" })
    }

    @Test
    fun cancelledLoginsGiveTheCancelError() {
        // The player has no Facebook session on the device
        AccessToken.setCurrentAccessToken(null)
        // With no Facebook session and the screen cancelled, the login closes with USER_CANCELLED.
        assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR to CommonError.USER_CANCELLED, login(3, facebook(null)).last)
        // A cancelled LINE login gives the same error, and neither attempt leaves the player
        // logged in.
        val line = login(6) { if (it.action == LineLoginApi.ACTION_LOGIN) Activity.RESULT_CANCELED to null else null }
        assertEquals(CommonError.USER_CANCELLED, line.last!!.second)
        assertFalse(AccountManager.isLoggedIn)
    }

    /** A browser with Custom Tabs on the device. */
    private fun installBrowser() {
        val pm = shadowOf(game.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = BROWSER })
        val activity = ComponentName(BROWSER, "$BROWSER.Main")
        pm.addActivityIfNotPresent(activity)
        // A browsable VIEW filter for http and https lets web links resolve to this browser.
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
        val service = ComponentName(BROWSER, "$BROWSER.CustomTabsService")
        pm.addServiceIfNotPresent(service)
        // Registers the Custom Tabs service action under the same package, so a search for Custom
        // Tabs services finds this browser.
        pm.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    }

    @Test
    fun googleLoginWithoutPlayServicesGoesThroughTheBrowser() {
        installBrowser()
        val statuses = LoginFlows.Statuses()
        AccountManager(game).login(8, statuses)
        AndroidHost.drive(game) {
            val proxy = AndroidHost.topController()
            // Peeks rather than takes, so nothing is used up until the started activity is known
            // to be the browser tab.
            val tab = proxy?.get()?.let { shadowOf(it).peekNextStartedActivity() }?.takeIf { it.`package` == BROWSER }
            if (tab != null) {
                // Now removes the tab from the started list, so the next pass of the block doesn't
                // handle it again.
                shadowOf(proxy.get()).nextStartedActivity
                // The browser covers the game, the player signs in, and the page sends the browser back
                proxy.pause()
                // Loads the tab's page from the stub server and takes its first href, the redirect
                // that the page would follow.
                val redirect = Regex("href=\"([^\"]+)\"").find(URL(tab.data.toString()).readText())!!.groupValues[1]
                // Delivered through newIntent while the proxy is paused, which is how a redirect
                // reaches an activity that is already running.
                proxy.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
                proxy.resume()
            }
            statuses.done
        }
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, statuses.last!!.first)
        assertEquals(8, AccountManager.loginPlatformType)
        // No Google account is signed in on the device
        assertEquals("", AccountManager(game).getPlatformAccessToken(8))
    }

    @Test
    fun googleSignInResultIsExchanged() {
        installBrowser()
        val statuses = LoginFlows.Statuses()
        AccountManager(game).login(8, statuses)
        // Makes sure the sign-in result is delivered once, even though drive keeps running the
        // block.
        var answered = false
        AndroidHost.drive(game) {
            val proxy = AndroidHost.top<LoginProxyActivity>()
            if (!answered && proxy != null && shadowOf(proxy).peekNextStartedActivity() != null) {
                answered = true
                // Google's sign-in screen answers with the account and its id token
                val account = GoogleSignInAccount.zaa("g-1", "google-id-token", "p@example.com", "P", "P", "Q", null, System.currentTimeMillis() / 1000 + 3600, "g-1", emptySet<com.google.android.gms.common.api.Scope>())
                // A new handler on the proxy gets RESULT_OK with the account under
                // "googleSignInAccount"; the server must then receive the id token as
                // google_access_token.
                GoogleAuthHandler(proxy, ActivityResultCallerCompat(proxy))
                    .onActivityResult(ActivityResult(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account)))
            }
            statuses.done
        }
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, statuses.last!!.first)
        assertTrue(server.calls.any { it.path == "/oauth/token/google/exchange" && it.form["google_access_token"] == "google-id-token" })
    }

    @Test
    fun thirdPartySignOut() {
        login(3, facebook("fb-${UUID.randomUUID()}"))
        assertTrue(AccountManager(game).getPlatformAccessToken(3).isNotEmpty())
        // Signing out of platform 3 clears Facebook's current token, so the platform token becomes
        // an empty string.
        assertTrue(runBlocking { ThirdPartyUnAuthManager(game).unAuthorize(3) })
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals("", AccountManager(game).getPlatformAccessToken(3))
        login(3, facebook("fb-${UUID.randomUUID()}"))
        var signedOut: Boolean? = null
        // Runs in a coroutine on the main dispatcher; signedOut stays null until it finishes,
        // which is what idleUntil waits for.
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) { signedOut = LoginUnAuthManager(game).unAuthorize() }
        AndroidHost.idleUntil { signedOut != null }
        assertTrue(signedOut!!)
        assertNull(AccessToken.getCurrentAccessToken())
    }

    @Test
    fun facebookEventSettings() {
        FacebookLogger.enableAutoLog(false)
        FacebookLogger.enableCollectAdvertiserID(true)
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled())
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled())
        // Has no assertion, so this logging call only has to complete without throwing.
        FacebookLogger.logEvent(game, "level_up", 2.0)
    }

    private companion object {
        const val BROWSER = "com.example.browser"
    }
}
