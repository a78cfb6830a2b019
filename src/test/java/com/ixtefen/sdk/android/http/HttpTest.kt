/*
 * Checks the SDK's HTTP layer through DeviceIdApi.generateDeviceId against stub servers. It covers
 * the signature and User-Agent headers on a signed request, and how a server error or a body of
 * the wrong shape becomes a Result.Failure. It also checks how an unresolvable shop host falls
 * back to its backup host. Each test steers the request by replacing MSDK.configs after the start
 * in @Before.
 */
package com.ixtefen.sdk.android.http

import host.AndroidHost
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.api.DeviceIdApi
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.SdkServer

@RunWith(RobolectricTestRunner::class)
class HttpTest {

    @Before
    fun boot() {
        AndroidHost.start()
    }

    @Test
    fun signedRequestCarriesItsSignatureAndUserAgent() {
        val result = runBlocking { DeviceIdApi.generateDeviceId() }
        assertTrue(result.toString(), result is Result.Success)
        val call = AndroidHost.server.calls.last()
        // The signature is 64 lowercase hex characters, that is 256 bits written in hex.
        assertTrue(call.header("Authorization")!!.matches(Regex("Signature [0-9a-f]{64}")))
        val agent = call.header("User-Agent")!!
        // The agent reads name/SDK version followed by a parenthesised list: a device part, the
        // Android version, a lowercase word, an optional lowercase word and an app part.
        assertTrue(agent, agent.matches(Regex(".+/${MSDK.versionName}\\(.+;Android .+;[a-z]+;[a-z]*;app .+\\)")))
    }

    @Test
    fun wrongSignatureGivesTheServersError() {
        // A key the server doesn't hold makes it reject the signature. The SDK reports this as
        // SERVER_ERROR but keeps the server's message.
        MSDK.configs = MSDK.configs.newBuilder().setAppKey("another-key").build()
        val result = runBlocking { DeviceIdApi.generateDeviceId() }
        val error = (result as Result.Failure).error
        assertEquals(CommonError.SERVER_ERROR, error)
        assertTrue(error.localizedMessage, error.localizedMessage.contains("invalid signature"))
    }

    @Test
    fun errorBodyOfAnotherShapeIsAFailure() {
        // A second stub server with the same key sits in front of the request, and use closes it
        // when the block ends.
        SdkServer(MetaDataProvider.appKey).use { gateway ->
            // A gateway in front of the server answers with JSON that is no answer of the SDK's
            gateway.route("POST", "/device/api/v1/android/device-id:generate", SdkServer.Signing.NONE) { SdkServer.Reply(502, listOf("bad gateway")) }
            MSDK.configs = MSDK.configs.newBuilder().overrideHost(gateway.url).build()
            // The timeout turns a hanging request into a failed test rather than a stuck run.
            val result = runBlocking { withTimeout(10_000) { DeviceIdApi.generateDeviceId() } }
            val cause = (result as Result.Failure).error.cause
            // Reading the array as the SDK's error object fails, and that parse error becomes the
            // failure's cause.
            assertTrue(cause.toString(), cause is JsonSyntaxException)
        }
    }

    @Test
    fun backupHostServesAfterAnUnknownHost() {
        // The port is kept so that the request still reaches the stub server after the SDK swaps
        // the host name.
        val port = AndroidHost.server.url.substringAfterLast(':')
        // The shop's host as the SDK builds it, which this machine can't resolve
        MSDK.configs = MSDK.configs.newBuilder().overrideHost("http://100.shop.example:$port").build()
        val result = runBlocking { DeviceIdApi.generateDeviceId() }
        assertTrue(result.toString(), result is Result.Success)
        // The Host header shows that the request went to the backup name, keeping the same port.
        assertEquals("100.shop-backup.example:$port", AndroidHost.server.calls.last().header("Host"))
        // autoSwitchHost rewrites a shop URL's host to its backup and keeps the path.
        assertEquals(Result.Success("https://100.shop-backup.example/pay"), runBlocking { HttpClientManager.autoSwitchHost("https://100.shop.example/pay") })
    }
}
