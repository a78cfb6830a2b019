/*
 * Checks account binding in AccountManager on a Robolectric activity against the stub server. A
 * guest login is bound to platform 1 through a binding token and the game's confirmation, after
 * which the bound and bindable platforms are listed. A cancelled or failed bind leaves the guest
 * session as it was, and a login started from the SDK's web page closes that page. await runs a
 * callback API while completing the SDK's login page whenever it shows, and bindingInfo turns the
 * listener into a value that is null on failure.
 */
package com.ixtefen.sdk.android.login

import host.AndroidHost
import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.bind.model.BoundedAccount
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.jsInterface.LoginCoreJsInterface
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.webview.InternalWebView
import com.linecorp.linesdk.auth.LineLoginApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BindingTest {

    private lateinit var game: Activity

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Each step of the wait passes through completeWebLogin, so a binding that opens the SDK's
     * login page gets signed in there.
     */
    private fun <T> await(call: (Callback<T>) -> Unit) = AndroidHost.await(game, { LoginFlows.completeWebLogin(game, it) }, call)

    private fun bindingInfo(manager: AccountManager): Pair<List<BoundedAccount>, List<Int>>? {
        var info: Pair<List<BoundedAccount>, List<Int>>? = null
        var failure: MSDKError? = null
        manager.getPlatformBindingInfo(object : OnBindPlatformInfoListener {
            override fun onSuccess(boundedAccounts: List<BoundedAccount>, availablePlatforms: List<Int>) {
                info = boundedAccounts to availablePlatforms
            }

            override fun onFailure(error: MSDKError) {
                failure = error
            }
        })
        // Waits for either listener call; info stays null when onFailure ran.
        AndroidHost.idleUntil { info != null || failure != null }
        return info
    }

    @Test
    fun guestIsBoundToAnAccountAndThePlatformsAreListed() {
        val manager = AccountManager(game)
        LoginFlows.login(game, 4, manager)
        // A guest with nothing bound gets a failure here rather than a list.
        assertEquals(null, bindingInfo(manager))
        val guestOpenId = AccountManager.lastLoginRecord!!.openId

        // Asks for a binding token for platform 1 from the guest session, and the token names
        // platform 1.
        val bindToken = await<LoginToken> { manager.getGuestBindingTokenV2(1, it) }.unwrap()
        assertEquals(1, bindToken.loginPlatform)
        // Until the game confirms, the player is still the guest
        assertEquals(4, AccountManager.loginPlatformType)

        val statuses = LoginFlows.Statuses()
        // onBindGuestSuccess is the game's confirmation, and the listener is done once it hears a
        // status other than OPENING or CREATED.
        manager.onBindGuestSuccess(statuses)
        AndroidHost.idleUntil { statuses.done }
        assertEquals(LoginSessionStatus.TOKEN_AVAILABLE, statuses.last!!.first)
        // Afterwards the session is on platform 1 but keeps the guest's open id, and the device no
        // longer holds a guest account.
        assertEquals(1, AccountManager.loginPlatformType)
        assertEquals(guestOpenId, AccountManager.lastLoginRecord!!.openId)
        assertFalse(manager.hasGuestAccount())

        val (bound, available) = bindingInfo(manager)!!
        // Both the guest platform 4 and the new platform 1 are bound, while 3, 6, 8 and 13 remain
        // available in that order.
        assertEquals(setOf(1, 4), bound.map { it.platformType }.toSet())
        assertEquals(listOf(3, 6, 8, 13), available)

        val platformToken = await<LoginToken> { manager.getPlatformBindingToken(13, it) }.unwrap()
        // A platform token for 13 doesn't switch the session, which stays on platform 1, and
        // platform 0 is rejected as an invalid parameter.
        assertEquals(13, platformToken.loginPlatform)
        assertEquals(1, AccountManager.loginPlatformType)
        assertEquals(CommonErrorParams, await<LoginToken> { manager.getPlatformBindingToken(0, it) }.let { (it as Result.Failure).error.code })
    }

    @Test
    fun aCancelledOrFailedBindKeepsThePlayerLoggedIn() {
        val manager = AccountManager(game)
        LoginFlows.login(game, 4, manager)
        val guestOpenId = AccountManager.lastLoginRecord!!.openId
        // The player backs out of the LINE app
        val cancelled = AndroidHost.await<LoginToken>(game, { done ->
            AndroidHost.drive(game) {
                // Answers the LINE login intent with RESULT_CANCELED and no data, returns null for
                // any other intent, then ends the drive.
                AndroidHost.answerOtherApp(game) { if (it.action == LineLoginApi.ACTION_LOGIN) Activity.RESULT_CANCELED to null else null }
                done()
            }
        }) { manager.getPlatformBindingToken(6, it) }
        // The cancel comes back as USER_CANCELLED, and the unknown platform 99 fails as
        // LOGIN_FAILED.
        assertEquals(CommonError.USER_CANCELLED.code, (cancelled as Result.Failure).error.code)
        assertEquals(LoginError.LOGIN_FAILED.code, (await<LoginToken> { manager.getPlatformBindingToken(99, it) } as Result.Failure).error.code)
        // Neither failure changes the session: the player is still logged in as the same guest on
        // platform 4.
        assertTrue(AccountManager.isLoggedIn)
        assertEquals(guestOpenId to 4, AccountManager.lastLoginRecord!!.openId to AccountManager.loginPlatformType)
    }

    @Test
    fun webPageStartsALoginOnAnotherPlatform() {
        val webView = InternalWebView(game)
        game.setContentView(webView)
        var closedWith: Bundle? = null
        webView.setOnWindowCloseListener { closedWith = it }
        // Robolectric's WebView shadow exposes the object registered as msdkAccount, so the test
        // calls it as the page's script would.
        val account = shadowOf(webView).getJavascriptInterface("msdkAccount") as LoginCoreJsInterface
        account.login(4)
        AndroidHost.drive(game) { AccountManager.isLoggedIn }
        // A login started from the page closes the web view, with a flag in the bundle marking
        // that cause.
        assertTrue(closedWith!!.getBoolean(LoginCoreJsInterface.CLOSE_WEBVIEW_BY_SECONDARY_LOGIN))
        assertEquals(4, AccountManager.loginPlatformType)
    }

    private companion object {
        /**
         * The code an invalid-parameter failure carries, which the first test expects for platform
         * 0.
         */
        val CommonErrorParams = com.ixtefen.sdk.android.model.CommonError.INVALID_PARAMETERS.code
    }
}
