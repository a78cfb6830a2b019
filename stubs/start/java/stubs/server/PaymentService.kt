/*
 * Registers its routes on the shared server in init, most of them through the private route
 * helper. The helper checks a form signature, resolves the access token to an account and wraps
 * the handler's map in a 200 reply, or answers 401. Pricing, event and rebate listings filter the
 * fixed tables by the comma-separated ids or the region in the form. A commit takes the item id
 * from the test-channel form or the productId from the Google purchase data, records the form and
 * adds the item's rebate card to the player's held set. Redeeming moves held cards to the redeemed
 * set, so redeeming the same id again reports it as already redeemed. Event init stores a random
 * transaction id that cancel removes.
 */
package stubs.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The payment part of the server stand-in: the shop's items and their prices on each channel,
 * rebate cards and their redeeming, events, eligibility, purchase commits and the top-up page.
 * Every call needs a live access token.
 */
class PaymentService(private val server: SdkServer) {

    /** An item on sale; buying one with a [rebateCardId] gives the player that rebate card. */
    class Item(val id: String, val name: String, val price: String, val currency: String, val rebateCardId: Long = 0)

    /** A sale event on [items] between [start] and [end], in epoch seconds. */
    class Event(val id: Int, val type: String, val start: Long, val end: Long, val region: String, val items: List<Int>, val price: Double)

    /** The channels the shop sells on: the app's store channel and the test channel. */
    val channels = mutableSetOf("1", "dummyChannel")

    val items = CopyOnWriteArrayList(
        listOf(
            Item("101", "60 Diamonds", "0.99", "USD"),
            Item("102", "300 Diamonds", "4.99", "USD"),
            Item("103", "Monthly Card", "4.99", "USD", rebateCardId = 7),
            Item("104", "Weekly Card", "1.99", "USD", rebateCardId = 8),
        )
    )

    /** Rebate cards by id: name and what they give. */
    val rebateCards = mapOf(7L to ("Monthly Card Rebate" to "60 Diamonds a day for 30 days"), 8L to ("Weekly Card Rebate" to "60 Diamonds a day for 7 days"))

    /** Items of the game that the shop describes. */
    val appItems = mapOf("sword" to ("Sword" to "A sharp sword"), "shield" to ("Shield" to "A round shield"))

    val events = CopyOnWriteArrayList(listOf(Event(1, "less_is_more", now() - 3600, now() + 3600, "tw", listOf(101, 102), 0.5)))

    /** The version of the event configs. */
    @Volatile
    var eventConfigVersion = "1"

    /** Regions where the player may not pay. */
    val refusedRegions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Rebate cards each player holds and has not redeemed, and those redeemed. */
    val heldCards = ConcurrentHashMap<String, MutableSet<Long>>()
    private val redeemedCards = ConcurrentHashMap<String, MutableSet<Long>>()

    /** Event transactions begun and not cancelled. */
    val eventTransactions = ConcurrentHashMap<String, String>()

    /** The purchases committed: the form of each. */
    val commits = CopyOnWriteArrayList<Map<String, String>>()

    init {
        val signed = SdkServer.Signing.FORM
        route("GET", "/api/msdk/v2/info/pricing") { call, _ ->
            val wanted = call.form["for_item_ids"]?.split(",")
            mapOf("items" to if (call.form["for_channel_id"] in channels) items.filter { wanted == null || it.id in wanted }.map(::item) else emptyList())
        }
        route("GET", "/api/msdk/v2/info/event/pricing") { call, _ ->
            val region = call.form["user_region"].orEmpty()
            val live = events.filter { it.region == region }
            mapOf(
                "result" to 0,
                "items" to if (call.form["for_channel_id"] in channels) items.map(::item) else emptyList(),
                "events" to live.map {
                    mapOf("id" to it.id, "type" to it.type, "start_time" to it.start, "end_time" to it.end, "status" to 1, "total_times" to 1, "available_times" to 1, "items" to it.items)
                },
            )
        }
        server.route("GET", "/api/msdk/v2/info/event/config", signed) { call ->
            val region = call.form["user_region"].orEmpty()
            SdkServer.Reply(200, mapOf(
                "version" to eventConfigVersion,
                "events" to events.filter { it.region == region }.map { event ->
                    mapOf(
                        "id" to event.id, "type" to event.type, "start_time" to event.start, "end_time" to event.end, "region" to event.region,
                        "configs" to event.items.map { mapOf("item_id" to it, "price" to event.price, "rebate_id" to 0, "extra_info" to mapOf("diamond_num" to 60)) },
                    )
                },
            ))
        }
        route("GET", "/api/msdk/v2/info/app-items") { call, _ ->
            val wanted = call.form["for_app_item_ids"]?.split(",")
            mapOf("app_items" to appItems.filterKeys { wanted == null || it in wanted }.map { (id, info) -> mapOf("id" to id, "info" to info(info)) })
        }
        route("GET", "/api/msdk/v2/info/rebates") { call, _ ->
            val wanted = call.form["for_rebate_ids"]?.split(",")
            mapOf("rebates" to rebateCards.filterKeys { wanted == null || "$it" in wanted }.map { (id, info) -> mapOf("id" to id, "info" to info(info)) })
        }
        route("GET", "/api/msdk/v2/pay/eligibility") { call, _ ->
            val refused = call.form["user_region"] in refusedRegions
            mapOf("result" to 0, "eligibility" to !refused, "total_limit_in_local_currency" to 100.0, "eligibility_reason" to if (refused) "region_refused" else "")
        }
        route("POST", "/api/msdk/v2/pay/event/init") { call, _ ->
            val event = events.firstOrNull { "${it.id}" == call.form["event_id"] && call.form["item_id"]?.toIntOrNull() in it.items && now() in it.start..it.end }
                ?: return@route mapOf("result" to 1, "error" to "error_event")
            val txnId = UUID.randomUUID().toString()
            eventTransactions[txnId] = "${event.id}"
            mapOf("result" to 0, "event_txn_id" to txnId)
        }
        route("POST", "/api/msdk/v2/pay/event/cancel") { call, _ ->
            mapOf("result" to if (eventTransactions.remove(call.form["event_txn_id"]) != null) 0 else 1)
        }
        route("POST", "/api/msdk/v2/rebates/redeem") { call, account ->
            val held = heldCards.getOrPut(account.openId) { ConcurrentHashMap.newKeySet() }
            val redeemed = redeemedCards.getOrPut(account.openId) { ConcurrentHashMap.newKeySet() }
            val asked = call.form["rebate_card_id"]?.toLong()
            val cards = if (asked == null) held.toList() else listOfNotNull(asked.takeIf { it in held })
            when {
                cards.isNotEmpty() -> {
                    held -= cards.toSet()
                    redeemed += cards
                    mapOf("result" to 0, "rebate_card_ids" to cards)
                }
                asked != null && asked in redeemed -> mapOf("result" to 1, "error" to "error_already_redeemed")
                else -> mapOf("result" to 1, "error" to "error_not_available")
            }
        }
        route("POST", "/api/msdk/v2/pay/test-channel/commit") { call, account -> commit(call, account, call.form["item_id"]) }
        route("POST", "/api/msdk/v2/pay/google/commit") { call, account ->
            // Play's own signature can't be checked here; the purchase names the item
            val productId = Regex("\"productId\"\\s*:\\s*\"([^\"]+)\"").find(call.form["purchase_data"].orEmpty())?.groupValues?.get(1)
            commit(call, account, productId)
        }
        // The top-up page
        server.route("GET", "/", SdkServer.Signing.NONE) { call ->
            val account = server.accounts.accountOf(call.query["access_token"])
                ?: return@route SdkServer.Reply(401, "<html><body>Please log in</body></html>")
            SdkServer.Reply(200, "<html><head><title>${call.query["title"]}</title></head><body>Top up for ${account.openId}: " +
                items.joinToString { "${it.name} ${it.price} ${it.currency}" } + "</body></html>")
        }
    }

    /** A signed route for logged-in players only. */
    private fun route(method: String, path: String, answer: (SdkServer.Call, AccountService.Account) -> Map<String, Any?>) {
        server.route(method, path, SdkServer.Signing.FORM) { call ->
            val account = server.accounts.accountOf(call.form["access_token"])
            if (account == null) SdkServer.Reply(401, mapOf("result" to 1, "error" to "error_token")) else SdkServer.Reply(200, answer(call, account))
        }
    }

    private fun commit(call: SdkServer.Call, account: AccountService.Account, itemId: String?): Map<String, Any?> {
        val item = items.firstOrNull { it.id == itemId } ?: return mapOf("result" to 1, "error" to "error_item")
        commits += call.form
        if (item.rebateCardId != 0L) heldCards.getOrPut(account.openId) { ConcurrentHashMap.newKeySet() } += item.rebateCardId
        return mapOf(
            "result" to 0, "item_name" to item.name, "rebate_card_id" to item.rebateCardId,
            "remaining_days" to if (item.rebateCardId != 0L) 30 else 0, "txn_id" to UUID.randomUUID().toString(), "app_point_amount" to 0,
        )
    }

    private fun item(item: Item) = mapOf(
        "item_id" to item.id, "name" to item.name, "icon" to "", "price" to item.price, "currency" to item.currency,
        "rebate_card_id" to item.rebateCardId, "is_subscription" to false,
    )

    private fun info(info: Pair<String, String>) = mapOf("name" to info.first, "desc" to info.second, "icon" to "")

    private companion object {
        fun now() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    }
}
