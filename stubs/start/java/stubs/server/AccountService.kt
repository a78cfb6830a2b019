/*
 * Registers every route on the given SdkServer when it is constructed, and all routes share the
 * in-memory token maps, so a token from any grant is accepted by inspect, logout, recommendation
 * and binding. Each code from the login pages and each refresh token works once, and a refresh
 * leaves the earlier access token alive until it expires or is logged out. The login pages reuse
 * one account per platform number, and platform token exchanges reuse one per platform and token,
 * so the same input signs in the same account again. Expiry times are in epoch seconds, and only
 * guest accounts (platform 4) get a session cookie from inspect and refresh.
 */
package stubs.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The accounts part of the server stand-in: guest registration, web login pages and their codes,
 * tokens (grant, inspect, refresh, logout), login platforms, server recommendation and binding.
 */
class AccountService(private val server: SdkServer) {

    /** An account: its open id, the platform it was made on, and platforms bound to it. */
    class Account(val openId: String, val platform: Int, val uid: Long) {
        val bound: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        val createTime = now()
    }

    private class Session(val account: Account, val platform: Int, val expiry: Long)

    private val uids = AtomicLong(100_000)
    private val guests = ConcurrentHashMap<Long, Pair<String, Account>>()
    private val webAccounts = ConcurrentHashMap<String, Account>()
    private val platformAccounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, Pair<Account, Int>>()
    private val accessTokens = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, Session>()

    /** The platforms the game's app allows, as the server lists them. */
    val loginPlatforms = mutableListOf(1, 3, 4, 6, 8, 13)

    /** How long an access token lasts. */
    @Volatile
    var tokenLifetimeSeconds = TimeUnit.DAYS.toSeconds(30)

    /** The session cookies handed out with guest token answers, and the ones sent back. */
    val sessionCookies: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val cookiesReceived = java.util.concurrent.CopyOnWriteArrayList<String>()

    init {
        server.route("POST", "/api/v2/oauth/guest:register", SdkServer.Signing.BODY) { call ->
            val password = call.json.get("password")?.asString.orEmpty()
            if (password.isEmpty()) return@route server.error(1001, "error_params")
            val uid = uids.incrementAndGet()
            guests[uid] = password to Account(UUID.randomUUID().toString(), 4, uid)
            // The uid goes out as a JSON number
            server.ok(mapOf("uid" to uid))
        }
        server.route("POST", "/api/v2/oauth/guest/token:grant", SdkServer.Signing.NONE) { call ->
            val guest = guests[call.json.get("uid")?.asLong]
            if (guest == null || guest.first != call.json.get("password")?.asString) {
                server.error(1002, "auth_error")
            } else {
                server.ok(tokenAnswer(guest.second, 4))
            }
        }
        server.route("GET", "/oauth/token/inspect", SdkServer.Signing.NONE) { call ->
            call.header("Cookie")?.let { cookiesReceived += it }
            val session = accessTokens[call.query["token"]]?.takeIf { it.expiry > now() }
            if (session == null) SdkServer.Reply(200, mapOf("error" to "error_token"))
            else withCookie(session, mapOf("open_id" to session.account.openId, "platform" to session.account.platform, "expiry_time" to session.expiry))
        }
        server.route("POST", "/oauth/token/refresh", SdkServer.Signing.NONE) { call ->
            call.header("Cookie")?.let { cookiesReceived += it }
            val session = refreshTokens.remove(call.form["refresh_token"])
            if (session == null) SdkServer.Reply(200, mapOf("error" to "invalid_grant"))
            else withCookie(session, tokenAnswer(session.account, session.platform))
        }
        server.route("GET", "/oauth/logout", SdkServer.Signing.NONE) { call ->
            accessTokens.remove(call.query["access_token"])
            refreshTokens.remove(call.query["refresh_token"])
            SdkServer.Reply(200, emptyMap<String, Any>())
        }
        server.route("GET", "/api/v1/login/platforms", SdkServer.Signing.NONE) {
            server.ok(mapOf("platforms" to loginPlatforms))
        }
        server.route("POST", "/api/msdk/v2/info/server/recommendation", SdkServer.Signing.FORM) { call ->
            if (accessTokens[call.form["access_token"]] == null) return@route server.error(1002, "error_token", 401)
            val region = call.form["locale"].orEmpty().substringAfter('_').lowercase()
            SdkServer.Reply(200, mapOf("server_id" to "$region-1", "region" to region))
        }
        // The web login page: it signs the player in at once and sends the code to the redirect URL
        for (page in listOf("/oauth/login", "/universal/email/login")) {
            server.route("GET", page, SdkServer.Signing.NONE) { call ->
                val platform = call.query["platform"]?.toIntOrNull() ?: 1
                val account = webAccounts.getOrPut("$platform") { Account(UUID.randomUUID().toString(), platform, uids.incrementAndGet()) }
                val code = UUID.randomUUID().toString()
                codes[code] = account to platform
                val redirect = "${call.query["redirect_uri"]}?code=$code"
                SdkServer.Reply(200, "<html><body><a id=\"continue\" href=\"$redirect\">Continue</a></body></html>")
            }
        }
        server.route("POST", "/oauth/token/exchange", SdkServer.Signing.NONE) { call ->
            val (account, platform) = codes.remove(call.form["code"]) ?: return@route SdkServer.Reply(200, mapOf("error" to "invalid_grant"))
            SdkServer.Reply(200, tokenAnswer(account, platform))
        }
        // A platform's token, checked by that platform, names the player's account there
        for ((platform, name) in listOf(3 to "facebook", 8 to "google", 6 to "line")) {
            server.route("POST", "/oauth/token/$name/exchange", SdkServer.Signing.NONE) { call ->
                val token = call.form["${name}_access_token"].orEmpty()
                if (token.isEmpty()) return@route SdkServer.Reply(200, mapOf("error" to "invalid_grant"))
                val account = platformAccounts.getOrPut("$platform:$token") { Account(UUID.randomUUID().toString(), platform, uids.incrementAndGet()) }
                SdkServer.Reply(200, tokenAnswer(account, platform))
            }
        }
        server.route("POST", "/api/v1/oauth/guest/swap:exchange_session", SdkServer.Signing.NONE) { call ->
            val platformSession = accessTokens[call.json.get("access_token")?.asString]
            val guest = guests.values.firstOrNull { it.second.openId == call.json.get("open_id")?.asString }
            when {
                platformSession == null -> server.error(1002, "error_token")
                guest == null -> server.error(1001, "error_open_id")
                else -> {
                    // The guest's account takes the platform's login
                    guest.second.bound += platformSession.platform
                    server.ok(tokenAnswer(guest.second, platformSession.platform))
                }
            }
        }
        server.route("GET", "/bind/app/platform/info/get", SdkServer.Signing.NONE) { call ->
            val session = accessTokens[call.query["access_token"]]
                ?: return@route SdkServer.Reply(200, mapOf("error" to "error_token", "bounded_accounts" to emptyList<Any>(), "available_platforms" to emptyList<Any>()))
            val account = session.account
            val bound = (account.bound + account.platform).map {
                mapOf(
                    "platform" to it, "uid" to account.uid, "create_time" to account.createTime,
                    "user_info" to mapOf("gender" to 0, "nickname" to "player${account.uid}", "email" to "", "icon" to ""),
                )
            }
            SdkServer.Reply(200, mapOf("bounded_accounts" to bound, "available_platforms" to loginPlatforms - account.bound - account.platform))
        }
    }

    /** The account that a live [accessToken] belongs to. */
    fun accountOf(accessToken: String?): Account? = accessTokens[accessToken]?.takeIf { it.expiry > now() }?.account

    /** A new access and refresh token for [account] logged in on [platform]. */
    private fun tokenAnswer(account: Account, platform: Int): Map<String, Any> {
        val session = Session(account, platform, now() + tokenLifetimeSeconds)
        val accessToken = UUID.randomUUID().toString().replace("-", "")
        val refreshToken = UUID.randomUUID().toString().replace("-", "")
        accessTokens[accessToken] = session
        refreshTokens[refreshToken] = session
        return mapOf(
            "access_token" to accessToken, "refresh_token" to refreshToken, "open_id" to account.openId,
            "platform" to account.platform, "expiry_time" to session.expiry,
        )
    }

    /** Guest answers carry a session cookie. */
    private fun withCookie(session: Session, body: Map<String, Any>): SdkServer.Reply {
        if (session.account.platform != 4) return SdkServer.Reply(200, body)
        val cookie = "token_session=${UUID.randomUUID()}"
        sessionCookies += cookie
        return SdkServer.Reply(200, body, mapOf("Set-Cookie" to "$cookie; Path=/"))
    }

    private companion object {
        fun now() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    }
}
