/*
 * Tests identification flows against AndroidHost's fake identification server. Covered are the
 * registration form dialog, routing of identification by locale, verification info, form
 * requirements, and the anti-addiction timer. Most tests log in first with LoginFlows, then change
 * server records keyed by the login's openId to steer what the SDK sees. The helpers block by
 * idling the host until a callback has stored its result in a local or a field.
 */
package com.ixtefen.sdk.android.user

import android.app.Activity
import android.view.ViewGroup
import androidx.core.view.children
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginFlows
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.registration.form.RegistrationFormCallback
import com.ixtefen.sdk.android.registration.form.RegistrationFormManager
import com.ixtefen.sdk.android.registration.form.jsInterface.RegistrationFormJsInterface
import com.ixtefen.sdk.android.user.identification.AntiAddictionCallback
import com.ixtefen.sdk.android.user.identification.UserIdentificationCallback
import com.ixtefen.sdk.android.user.identification.UserIdentificationManager
import com.ixtefen.sdk.android.user.identification.model.AgeRangeResult
import com.ixtefen.sdk.android.user.identification.model.AntiAddictionInfo
import com.ixtefen.sdk.android.user.identification.model.GameRequirement
import com.ixtefen.sdk.android.user.identification.model.RegistrationFormResult
import com.ixtefen.sdk.android.user.identification.model.UserIdentificationResult
import com.ixtefen.sdk.android.user.identification.model.UserVerificationInfo
import com.ixtefen.sdk.android.webview.InternalWebView
import host.AndroidHost
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IdentificationTest {

    private lateinit var game: Activity
    /**
     * This is a getter, so each access reads the host's current server.
     */
    private val server get() = AndroidHost.server.identification

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The await calls are tied to the game activity.
     */
    private fun <T> await(call: (Callback<T>) -> Unit) = AndroidHost.await(game, call = call)

    private fun identify(manager: UserIdentificationManager, locale: String): Result<UserIdentificationResult> {
        manager.requestIdentification(locale, false, object : UserIdentificationCallback() {
            override fun onResult(result: Result<UserIdentificationResult>) {
                identified = result
            }
        })
        AndroidHost.idleUntil { identified != null }
        // The stored result is returned and then reset, so the next identify waits for a fresh
        // callback.
        return identified!!.also { identified = null }
    }

    /**
     * Written by the anonymous callback inside identify, and it stays null between calls.
     */
    private var identified: Result<UserIdentificationResult>? = null

    /** Opens the form for vn; gives the result and the dialog's events. */
    private fun openForm(events: MutableList<String>, whileOpen: () -> Unit = {}): Result<RegistrationFormResult> {
        var result: Result<RegistrationFormResult>? = null
        // Opens the form for region "vn" in a Vietnamese locale.
        RegistrationFormManager(game).openForm("vn", Locale("vi", "VN"), false, object : RegistrationFormCallback {
            override fun onDialogShown() {
                events += "shown"
            }

            override fun onDialogClosed() {
                events += "closed"
            }

            override fun onResult(reported: Result<RegistrationFormResult>) {
                result = reported
            }
        })
        // Waits for whichever comes first: a result with no form needed, or the dialog showing.
        AndroidHost.idleUntil { result != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        // whileOpen runs only when the dialog is open, so for a player who is already identified
        // it is skipped.
        if (result == null) whileOpen()
        AndroidHost.idleUntil { result != null }
        return result!!
    }

    /**
     * Gives the openId of the latest login, which keys the server's verification records.
     */
    private fun openId() = AccountManager.lastLoginRecord!!.openId!!

    @Test
    fun registrationFormIsShownAndThePageFinishesIt() {
        // Logs in first so that the last login record has an openId.
        LoginFlows.login(game, 4)
        val events = mutableListOf<String>()
        val done = openForm(events) {
            // Walks the dialog's view tree level by level: each step collects the children of the
            // previous level, and ifEmpty ends the sequence at the leaves. The result is flattened
            // and searched for the web view.
            val webView = generateSequence(listOf(ShadowDialog.getLatestDialog().window!!.decorView)) { views ->
                views.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null }
            }.flatten().filterIsInstance<InternalWebView>().first()
            val page = shadowOf(webView).lastLoadedUrl
            // The page comes from the fake server's registration form path and includes region=vn.
            assertTrue(page, page.startsWith(AndroidHost.server.url + "/registration/form?") && "region=vn" in page)

            // The page asks for the requirement through the form's JS interface
            val form = shadowOf(webView).getJavascriptInterface("msdkRegistrationForm") as RegistrationFormJsInterface
            // The message id "m-1" and the callback name must both come back in the JavaScript
            // evaluated on the page.
            form.getRequirement("m-1", "onRequirement")
            AndroidHost.idleUntil { shadowOf(webView).lastEvaluatedJavascript?.contains("m-1") == true }
            assertTrue(shadowOf(webView).lastEvaluatedJavascript!!.contains("onRequirement"))

            // The player fills the form in; the page tells the server, then closes
            server.verification("vn", openId()).identified = true
            form.onExit(false, true, "")
        }.unwrap()
        assertTrue(done.hasUserIdentified && done.wasFormDisplayed)
        // The closed event can arrive after the result, hence the separate wait.
        AndroidHost.idleUntil { "closed" in events }
        assertEquals(listOf("shown", "closed"), events)

        // Once identified, no form is shown
        assertFalse(openForm(mutableListOf()).unwrap().wasFormDisplayed)
    }

    @Test
    fun identificationGoesToEachRegionsHandler() {
        LoginFlows.login(game, 4)
        val manager = UserIdentificationManager(game)
        // Marks the player identified in "kr" first, so the ko_KR call returns a form result with
        // no form to fill.
        server.verification("kr", openId()).identified = true
        assertTrue(identify(manager, "ko_KR").unwrap().formResult!!.hasUserIdentified)

        // Play's age signals answer for us and br; the fake result stands for Play here
        manager.setFakeAgeRangeResult(AgeRangeResult(verificationStatus = 0, ageLower = 18, ageUpper = null))
        // The fake age range's lower bound of 18 appears in the result for en_US.
        assertEquals(18, identify(manager, "en_US").unwrap().verificationInfo!!.thirdPartyAgeGroup.ageLower)
        // In br the age group is reported to the server, which then counts the player verified
        val brazil = identify(manager, "pt_BR").unwrap().verificationInfo!!
        // The status and age group come back from the server after the age group has been
        // reported.
        assertEquals("VERIFIED_SUCCESS" to "adult", brazil.userVerificationInfo!!.verificationStatus to brazil.userVerificationInfo!!.ageGroup)

        // ja_JP has no handler and fails with UNSUPPORTED_OPERATION.
        assertEquals(CommonError.UNSUPPORTED_OPERATION.code, (identify(manager, "ja_JP") as Result.Failure).error.code)
    }

    @Test
    fun verificationInfoAndFormRequirementComeFromTheServer() {
        val manager = UserIdentificationManager(game)
        // Asking before any login fails with INVALID_TOKEN.
        assertEquals(LoginError.INVALID_TOKEN, (await<UserVerificationInfo> { manager.getUserVerificationInfo("us", it) } as Result.Failure).error)
        LoginFlows.login(game, 4)
        // After login, a player with no verification record reads as UNVERIFIED.
        assertEquals("UNVERIFIED", await<UserVerificationInfo> { manager.getUserVerificationInfo("us", it) }.unwrap().verificationStatus)
        val requirement = await<GameRequirement> { manager.getIdentificationFormRequirement("kr", it) }.unwrap()
        // The server's "kr" requirement is mandatory, with a minimum age of 19.
        assertEquals(true to 19, requirement.isRequired to requirement.govMinimumAge)
        // An unknown region code gives a failure rather than a default requirement.
        assertTrue(await<GameRequirement> { manager.getIdentificationFormRequirement("zz", it) } is Result.Failure)
    }

    @Test
    fun antiAddictionTimerEndsPlayTime() {
        LoginFlows.login(game, 4)
        // Two seconds of play time are left, so the first answer says the game is playable.
        server.playSeconds = 2
        var info: Result<AntiAddictionInfo>? = null
        var ended = false
        UserIdentificationManager(game).getAntiAddictionInfo("vn", object : AntiAddictionCallback() {
            override fun onResult(result: Result<AntiAddictionInfo>) {
                info = result
            }

            override fun onTimeLimitReached() {
                ended = true
            }
        })
        AndroidHost.idleUntil { info != null }
        assertTrue(info!!.unwrap().isPlayable)
        // Play time is over when the timer comes due
        server.playSeconds = 0
        // The server now reports no play time left, and the test idles until the timer reports
        // that the limit was reached.
        AndroidHost.idleUntil { ended }
        // Restores a large play-time value on the shared server.
        server.playSeconds = 3600
    }
}
