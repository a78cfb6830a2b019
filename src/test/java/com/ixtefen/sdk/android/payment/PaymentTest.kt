/*
 * Exercises PaymentManager's catalogue, event pricing, purchase, redeem and top-up page calls
 * against the stub payment service, after a login. The test reads and seeds the shop's state
 * through AndroidHost.server.payments. Callback calls are awaited with AndroidHost.await, and
 * purchases go through the purchase helper, which drives the host until its EventCallback gets a
 * final result. Each test starts with the test channel off. The redeem test switches it on so that
 * purchases are committed without Play billing, then off again before redeeming.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginFlows
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import host.AndroidHost
import stubs.server.PaymentService
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private lateinit var game: Activity
    private val shop get() = AndroidHost.server.payments

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Reset in every test because the setting is held by PaymentManager, so without this it
        // would carry over from a test that turned it on.
        PaymentManager.setTestChannel(false)
    }

    /**
     * Uses the named argument call, so this await passes no web-login step.
     */
    private fun <T> await(call: (Callback<T>) -> Unit) = AndroidHost.await(game, call = call)

    /**
     * Keeps both callbacks' values; result stays null until the purchase ends, which is the stop
     * condition for every purchase drive.
     */
    private class Purchase : PaymentManager.EventCallback {
        var initResult: Result<EventInitResult>? = null
        var result: Pair<Result<TransactionInfo>, PaymentExtraInfo>? = null

        override fun onInitResult(result: Result<EventInitResult>) {
            initResult = result
        }

        override fun onResult(result: Result<TransactionInfo>, extraInfo: PaymentExtraInfo) {
            this.result = result to extraInfo
        }
    }

    private fun purchase(params: PurchaseRequestParams): Pair<Result<TransactionInfo>, PaymentExtraInfo> {
        val purchase = Purchase()
        PaymentManager.purchase(game, params, purchase)
        AndroidHost.drive(game) { purchase.result != null }
        return purchase.result!!
    }

    /**
     * Searches the view tree depth first for the first WebView, returning the view itself when it
     * is one.
     */
    private fun webViewIn(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::webViewIn)

    /**
     * A success result makes the cast throw, which fails the test.
     */
    private fun error(result: Result<*>): MSDKError = (result as Result.Failure).error

    @Test
    fun channelListCarriesThePricesAndTheRebateCardNames() {
        LoginFlows.login(game, 4)
        val params = PaymentInfoRequestParams(serverId = 1, roleId = 2, locale = Locale.US, requireRebateCardsInfo = true)
        val info = await<PaymentChannelInfo> { PaymentManager.getChannelList(game, params, it) }.unwrap()
        val items = info.channelList.single().items
        // Four items, one price per id; 103 and 104 share the price 4.99 and 1.99 is item 104's.
        assertEquals(listOf("101" to "0.99", "102" to "4.99", "103" to "4.99", "104" to "1.99"), items.map { it.id to it.price })
        // A rebate card's item takes the card's name
        assertEquals("Monthly Card Rebate", items.single { it.id == "103" }.name)

        // Filtering non-rebate options keeps only 101 and 102, so 103 and 104 count as rebate
        // options; an unknown item id finds no channel at all.
        val nonRebate = await<PaymentChannelInfo> { PaymentManager.getChannelList(game, params.copy(filterNonRebateOptions = true), it) }.unwrap()
        assertEquals(listOf("101", "102"), nonRebate.channelList.single().items.map { it.id })
        val none = await<PaymentChannelInfo> { PaymentManager.getChannelList(game, params.copy(itemIds = listOf("999")), it) }
        assertEquals(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND, error(none))
    }

    @Test
    fun eventPricingAndEventConfigsFollowTheRegion() {
        LoginFlows.login(game, 4)
        val params = PaymentInfoRequestParams(serverId = 1, roleId = 2, region = "tw")
        val pricing = await<PricingEventInfo> { PaymentManager.getEventsPricing(game, params, it) }.unwrap()
        // Region tw prices all four items and has one pricing event covering items 101 and 102.
        assertEquals(4, pricing.items.size)
        assertEquals(listOf(101, 102), pricing.pricingEvents.single().items)

        val events = await<List<LessIsMoreEvent>> { PaymentManager.loadEventConfigs(game, "tw", true, it) }.unwrap()
        assertEquals(listOf(101L, 102L), events.single().configs.map { it.itemId })
        assertTrue(events.single().configs.first().extraInfo.contains("\"diamond_num\":60"))
        // A new version brings the ended event too, which is left out when only active ones are asked for
        val live = shop.events[0]
        // Event 2 runs from start − 7200 to start − 3600, so it ended an hour before the live
        // event began.
        shop.events += PaymentService.Event(2, live.type, live.start - 7200, live.start - 3600, live.region, live.items, live.price)
        // Changing the version is what makes the next load bring back event 2 as well.
        shop.eventConfigVersion = "2"
        // With false both events come back, ids 1 and 2; with true the ended event 2 is dropped.
        assertEquals(listOf(1L, 2L), await<List<LessIsMoreEvent>> { PaymentManager.loadEventConfigs(game, "tw", false, it) }.unwrap().map { it.id })
        assertEquals(listOf(1L), await<List<LessIsMoreEvent>> { PaymentManager.loadEventConfigs(game, "tw", true, it) }.unwrap().map { it.id })
        shop.events.removeIf { it.id == 2 }
    }

    @Test
    fun appItemsAndRebateOptionsAreDescribed() {
        LoginFlows.login(game, 4)
        val appItems = await { PaymentManager.getAppItems(game, 1, 2, Locale.US, listOf("sword"), it) }.unwrap()
        assertEquals(listOf("Sword"), appItems.map { it.info.name })
        val rebates = await { PaymentManager.getRebateOptions(game, 1, 2, Locale.US, listOf("8"), it) }.unwrap()
        assertEquals(listOf(8L to "Weekly Card Rebate"), rebates.map { it.id to it.info.name })
    }

    @Test
    fun testChannelPurchasesAreCheckedAndCommittedAndTheirRebateCardsRedeemed() {
        val manager = AccountManager(game)
        LoginFlows.login(game, 4, manager)
        PaymentManager.setTestChannel(true)
        assertTrue(PaymentManager.isTestChannelEnabled())
        // Purchases in region xx are refused before any commit, so the error is
        // PAYMENT_NOT_ELIGIBLE and commits stay empty.
        shop.refusedRegions += "xx"
        assertEquals(PaymentError.PAYMENT_NOT_ELIGIBLE, error(purchase(PurchaseRequestParams("103", 1, 2, region = "xx")).first))
        assertEquals(emptyList<Any>(), shop.commits)

        assertEquals("Monthly Card", purchase(PurchaseRequestParams("103", 1, 2, region = "tw")).first.unwrap().itemName)
        assertEquals("Weekly Card", purchase(PurchaseRequestParams("104", 1, 2)).first.unwrap().itemName)
        // An event-priced purchase begins the event's transaction first
        val eventPurchase = Purchase()
        // The event purchase reports its event transaction id through onInitResult before its
        // final result.
        PaymentManager.payEventInit(game, PurchaseRequestParams("101", 1, 2, region = "tw", eventId = "1"), eventPurchase)
        AndroidHost.drive(game) { eventPurchase.result != null }
        assertTrue(eventPurchase.initResult!!.unwrap().eventTransactionId.isNotEmpty())
        // Commits are kept in purchase order, and the two card purchases leave cards 7 and 8 held
        // under one single key.
        assertEquals(listOf("103", "104", "101"), shop.commits.map { it["item_id"] })
        assertEquals(setOf(7L, 8L), shop.heldCards.values.single())

        // Redeeming goes to the store's mediator; one redeem at a time
        PaymentManager.setTestChannel(false)
        // Redeeming card 7 succeeds, then redeemAll hits REDEEM_LIMIT_REACHED right away, and card
        // id 0 is rejected as INVALID_PARAMETERS, compared by code.
        assertEquals(listOf(7L), await<RedeemInfo> { PaymentManager.redeem(game, 7, 1, 2, it) }.unwrap().rebateCardIds)
        assertEquals(PaymentError.REDEEM_LIMIT_REACHED, error(await<RedeemInfo> { PaymentManager.redeemAll(game, 1, 2, it) }))
        assertEquals(CommonError.INVALID_PARAMETERS.code, error(await<RedeemInfo> { PaymentManager.redeem(game, 0, 1, 2, it) }).code)
        // Logging out lifts the wait for the next player
        var loggedOut = false
        manager.logout(object : OnLogoutListener {
            override fun onLogout(success: Boolean) {
                loggedOut = success
            }
        })
        // Drives until the logout listener reports success.
        AndroidHost.drive(game) { loggedOut }
        LoginFlows.login(game, 4, manager)
        // After logging in again, redeemAll gets the remaining card 8.
        assertEquals(listOf(8L), await<RedeemInfo> { PaymentManager.redeemAll(game, 1, 2, it) }.unwrap().rebateCardIds)
    }

    @Test
    fun purchasesAreRefusedWithoutALoginOrAnItemAndNeedPlayServices() {
        // Saved before the purchases, so the last check shows this test committed nothing.
        val commits = shop.commits.size
        // Without a login the purchase fails with INVALID_TOKEN; after login, an empty item id
        // fails with INVALID_PARAMETERS.
        assertEquals(LoginError.INVALID_TOKEN, error(purchase(PurchaseRequestParams("101", 1, 2)).first))
        LoginFlows.login(game, 4)
        assertEquals(CommonError.INVALID_PARAMETERS.code, error(purchase(PurchaseRequestParams("", 1, 2)).first).code)
        // No Play services here: the purchase flow's first step stops it and nothing is paid
        val (result, extraInfo) = purchase(PurchaseRequestParams("101", 1, 2, region = "tw", gameData = "order-1"))
        assertEquals(CommonError.UNSUPPORTED_OPERATION.code, error(result).code)
        // The stopped purchase carries no paymentEligibility in its extra info.
        assertEquals(null, extraInfo.paymentEligibility)
        assertEquals(commits, shop.commits.size)
    }

    @Test
    fun storeCountryCodeAndInventoryNeedThePlayStore() {
        LoginFlows.login(game, 4)
        // Both calls fail with CONNECT_BILLING_SERVICE_FAILED, compared by code.
        assertEquals(PaymentError.CONNECT_BILLING_SERVICE_FAILED.code, error(await<String> { PaymentManager.getPaymentCountryCode(game, it) }).code)
        assertEquals(PaymentError.CONNECT_BILLING_SERVICE_FAILED.code, error(await { PaymentManager.scanPurchaseInventory(game, 1, 2, it) }).code)
    }

    @Test
    fun topUpPageOpensOnTheShopAndClosingItCancels() {
        LoginFlows.login(game, 4)
        val purchase = Purchase()
        PaymentManager.showPurchasePage(game, "Diamonds", PaymentInfoRequestParams(serverId = 1, roleId = 2, region = "tw"), purchase)
        // Idling lets the page's dialog open before it is looked up.
        AndroidHost.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val webView = webViewIn(dialog.window!!.decorView)!!
        val page = shadowOf(webView).lastLoadedUrl
        // The page must load from the stub server's root with app_server_id=1 and title=Diamonds
        // in its query; the URL is the failure message.
        assertTrue(page, page.startsWith(AndroidHost.server.url + "/?") && "app_server_id=1" in page && "title=Diamonds" in page)
        // The page makes room for the keyboard once, however often the keyboard shows
        val keyboard = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build()
        repeat(2) { ViewCompat.dispatchApplyWindowInsets(webView, keyboard) }
        // A 300-pixel keyboard inset sent twice gives a bottom padding of 300, not 600.
        assertEquals(300, webView.paddingBottom)
        dialog.dismiss()
        // The result is checked straight after dismiss, with no idling, so the cancel must be
        // delivered during dismiss.
        assertEquals(CommonError.USER_CANCELLED, (purchase.result!!.first as Result.Failure).error)
    }
}
