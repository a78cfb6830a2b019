package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the SDK's server, on 127.0.0.1 at a free port. It answers each endpoint that the
 * SDK calls in the shape the SDK parses: `{"code":0,"data":...,"error":""}`, with ids and tokens
 * made up per request and remembered for later calls. Requests the SDK signs must carry
 * `Authorization: Signature <HMAC-SHA256 with the app key>`; others are refused with code 1005.
 */
class SdkServer(private val appKey: String) : AutoCloseable {

    /** One request as the server saw it. */
    class Call(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
    ) {
        /** The form fields of a form-encoded body, or of the query. */
        val form: Map<String, String> by lazy {
            if (body.isEmpty() || body.startsWith("{")) query else decodePairs(body)
        }

        val json: JsonObject by lazy {
            if (body.startsWith("{")) JsonParser.parseString(body).asJsonObject else JsonObject()
        }

        fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
    }

    /** What the server answers: a status, a JSON body (or a page's text) and extra headers. */
    class Reply(val status: Int, val body: Any?, val headers: Map<String, String> = emptyMap())

    enum class Signing { NONE, BODY, FORM }

    private class Route(val signing: Signing, val handle: (Call) -> Reply)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = ConcurrentHashMap<String, Route>()

    /** Every request received, oldest first. */
    val calls = CopyOnWriteArrayList<Call>()

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    // Device ids by the device's own random id
    private val deviceIds = ConcurrentHashMap<String, String>()

    /** How long a device id stands before the SDK is to refresh it. */
    @Volatile
    var deviceIdLifetimeSeconds = TimeUnit.HOURS.toSeconds(1)

    /** Users whose logs the server asks for. */
    val logRequiredUids: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Accounts, tokens and bindings. */
    val accounts = AccountService(this)

    /** Identity verification: the form's requirements, players' verification and play time. */
    val identification = IdentificationService(this)

    /** The shop: items, prices, rebate cards, events and purchases. */
    val payments = PaymentService(this)

    /** Images the server hosts, by path, as PNG bytes. */
    val images = ConcurrentHashMap<String, ByteArray>()

    /** The log uploads received: the form fields of each. */
    val logReports = CopyOnWriteArrayList<Map<String, String>>()

    init {
        route("POST", "/device/api/v1/android/device-id:generate", Signing.BODY) { call ->
            val deviceKey = call.json.getAsJsonObject("data")?.get("random_uuid")?.asString.orEmpty()
            val id = deviceIds.getOrPut(deviceKey) { UUID.randomUUID().toString() }
            ok(deviceId(id))
        }
        route("POST", "/device/api/v1/android/device-id:refresh", Signing.BODY) { call ->
            val id = call.json.get("device_id")?.asString.orEmpty()
            if (id in deviceIds.values) ok(deviceId(id)) else error(1001, "unknown device_id")
        }
        route("POST", "/api/msdk/v2/info/log/requirements", Signing.FORM) { call ->
            val required = call.form["uid"] in logRequiredUids
            // This endpoint answers without the data wrapper
            Reply(200, mapOf("status" to if (required) 1 else 0, "reason" to if (required) "requested" else "not requested"))
        }
        route("POST", "/api/log/msdk_report", Signing.NONE) { call ->
            logReports += call.form
            ok(emptyMap<String, Any>())
        }

        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.executor = Executors.newCachedThreadPool { Thread(it, "sdk-server").apply { isDaemon = true } }
        http.start()
    }

    private fun deviceId(id: String): Map<String, Any> {
        val next = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + deviceIdLifetimeSeconds
        return mapOf("device_id" to id, "next_refresh_time" to next)
    }

    fun route(method: String, path: String, signing: Signing, handle: (Call) -> Reply) {
        routes["$method $path"] = Route(signing, handle)
    }

    fun ok(data: Any?): Reply = Reply(200, mapOf("code" to 0, "data" to data, "error" to ""))

    fun error(code: Int, message: String, status: Int = 400): Reply =
        Reply(status, mapOf("code" to code, "error" to message))

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val call = Call(
            method = exchange.requestMethod,
            path = uri.path,
            query = uri.rawQuery?.let(::decodePairs).orEmpty(),
            headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") },
            body = exchange.requestBody.readBytes().toString(Charsets.UTF_8),
        )
        calls += call
        images[call.path]?.takeIf { call.method == "GET" }?.let { image ->
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, image.size.toLong())
            exchange.responseBody.write(image)
            return
        }
        // A route's "{name}" part stands for one path segment
        val route = routes["${call.method} ${call.path}"] ?: routes.entries.firstOrNull { (key, _) ->
            Regex(key.split(Regex("\\{\\w+}")).joinToString("[^/]+") { Regex.escape(it) }).matches("${call.method} ${call.path}")
        }?.value
        val reply = when {
            route == null -> error(404, "no such endpoint: ${call.method} ${call.path}", 404)
            !signed(call, route.signing) -> error(1005, "invalid signature", 401)
            else -> route.handle(call)
        }
        // A text body is a page; anything else goes out as JSON
        val page = reply.body as? String
        val bytes = (page ?: gson.toJson(reply.body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (page != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The signature the SDK sends: over the raw body, or over the sorted decoded form fields. */
    private fun signed(call: Call, signing: Signing): Boolean {
        val content = when (signing) {
            Signing.NONE -> return true
            Signing.BODY -> call.body
            Signing.FORM -> call.form.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(appKey.toByteArray(), "HmacSHA256")) }
        val expected = mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
        return call.header("Authorization") == "Signature $expected"
    }

    override fun close() = http.stop(0)

    companion object {
        /** Splits "a=1&b=x%20y" as the SDK does: a '+' stays a '+'. */
        fun decodePairs(text: String): Map<String, String> = text.split("&").mapNotNull {
            val pair = it.split("=")
            if (pair.size > 1) pair[0] to URLDecoder.decode(pair[1].replace("+", "%2B"), "UTF-8") else null
        }.toMap()
    }
}
