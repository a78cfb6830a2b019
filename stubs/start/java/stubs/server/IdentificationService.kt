/*
 * Registers unsigned routes on the shared server in init. Requirement lookups and user-info
 * lookups each have two paths that lead to one private handler, which takes the region from the
 * query or from the fifth segment of the split path. Verifications are created on first lookup
 * under "region:openId", written by the age-group update and read by user info. User info adds
 * play-window times only for vn, kr and cn.
 */
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The identity verification part of the server stand-in: each region's form requirement, each
 * player's verification (identified, skipped, age group) and, where the law limits play time, when
 * play closes. Regions vn, kr and cn use the older endpoints.
 */
class IdentificationService(private val server: SdkServer) {

    /** A region's rules for the form. */
    class Requirement(val formRequired: Boolean, val skippable: Boolean, val gameMinAge: Int, val govMinAge: Int, val googleSwitch: Boolean = false)

    /** A player's verification in a region. */
    class Verification {
        @Volatile var identified = false
        @Volatile var skipped = false
        @Volatile var ageGroup = ""
        @Volatile var source = 0
    }

    val requirements = ConcurrentHashMap(
        mapOf(
            "vn" to Requirement(true, true, 12, 18), "kr" to Requirement(true, false, 12, 19), "cn" to Requirement(true, false, 12, 18),
            "us" to Requirement(false, true, 13, 13), "br" to Requirement(false, true, 12, 18, googleSwitch = true),
        )
    )

    /** Verifications by region and open id. */
    val verifications = ConcurrentHashMap<String, Verification>()

    /** How long a player may play from now, where play time is limited (vn, kr, cn). */
    @Volatile
    var playSeconds = TimeUnit.HOURS.toSeconds(1)

    fun verification(region: String, openId: String): Verification = verifications.getOrPut("$region:$openId") { Verification() }

    init {
        server.route("GET", "/api/v1/game/local-requirement", SdkServer.Signing.NONE) { call -> requirement(call.query["region"].orEmpty()) }
        server.route("GET", "/api/v1/id-verification/{region}/configuration", SdkServer.Signing.NONE) { call -> requirement(region(call)) }
        server.route("GET", "/api/v1/game/local-requirement/user-info", SdkServer.Signing.NONE) { call -> userInfo(call, call.query["region"].orEmpty()) }
        server.route("GET", "/api/v1/id-verification/{region}/user/general-info", SdkServer.Signing.NONE) { call -> userInfo(call, region(call)) }
        server.route("POST", "/api/v1/id-verification/{region}/user:update-age-group", SdkServer.Signing.NONE) { call ->
            val account = server.accounts.accountOf(call.json.get("access_token")?.asString) ?: return@route server.error(1002, "error_token", 401)
            val verification = verification(region(call), account.openId)
            val lower = call.json.get("age_lower")?.takeUnless { it.isJsonNull }?.asInt
            verification.ageGroup = when {
                lower == null -> "unknown"
                lower >= 18 -> "adult"
                else -> "minor"
            }
            verification.source = 2
            verification.identified = call.json.get("verification_status")?.asInt == 0
            server.ok(emptyMap<String, Any>())
        }
        // The form page; the player's answer reaches the server from the page, here at once
        server.route("GET", "/registration/form", SdkServer.Signing.NONE) { call ->
            SdkServer.Reply(200, "<html><body>Verify your identity for ${call.query["region"]}</body></html>")
        }
    }

    private fun region(call: SdkServer.Call) = call.path.split("/")[4]

    private fun requirement(region: String): SdkServer.Reply {
        val requirement = requirements[region.lowercase()] ?: return server.error(1001, "error_region_not_supported")
        return server.ok(
            mapOf(
                "is_form_required" to requirement.formRequired, "game_min_age" to requirement.gameMinAge, "gov_min_age" to requirement.govMinAge,
                "is_skippable" to requirement.skippable, "verify_order" to listOf("id_card"), "web_url" to "${server.url}/registration/form",
                "google_switch" to requirement.googleSwitch,
            )
        )
    }

    private fun userInfo(call: SdkServer.Call, region: String): SdkServer.Reply {
        val account = server.accounts.accountOf(call.query["access_token"]) ?: return server.error(1002, "error_token", 401)
        val verification = verification(region.lowercase(), account.openId)
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val info = mutableMapOf<String, Any>(
            "has_user_skipped" to verification.skipped, "has_user_identified" to verification.identified,
            "verification_status" to if (verification.identified) "VERIFIED_SUCCESS" else "UNVERIFIED",
            "age_group" to verification.ageGroup, "verify_source" to verification.source,
        )
        if (region.lowercase() in setOf("vn", "kr", "cn")) {
            info += mapOf("is_playable" to (playSeconds > 0), "next_open_time" to now + 3600, "next_close_time" to now + playSeconds, "server_time" to now)
        }
        return server.ok(info)
    }
}
