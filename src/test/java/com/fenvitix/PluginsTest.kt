/*
 * Tests the plug-ins built on this SDK under Robolectric: their bootstrap, a friends plug-in that
 * shares and sends requests, compliance age checks, guest binding and the routing of web view
 * messages. Before each test the host starts, a plain Activity stands for the game, and the
 * plug-in host is initialized. Plug-ins made through started then have the SDK pointed at
 * AndroidHost's server. A test calls a plug-in, and result then waits for the matching entry in
 * IT.pluginRets by observer id while driving the game.
 */
package com.fenvitix

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.INTLSDK
import com.fenvitix.api.auth.INTLAuthPluginResult
import com.fenvitix.api.config.INTLConfig
import com.fenvitix.api.friend.INTLFriendReqInfo
import com.fenvitix.auth.GarenaBind
import com.fenvitix.common.GarenaUtil
import com.fenvitix.compliance.GarenaCompliance
import com.fenvitix.core.friend.FriendInterface
import com.fenvitix.tools.INTLModules
import com.fenvitix.tools.IT
import com.fenvitix.webview.WebViewMsgUtils
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginFlows
import com.ixtefen.sdk.android.utils.MetaDataProvider
import host.AndroidHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginsTest {

    private lateinit var game: Activity

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The plug-in host starts with the game, its settings and a new process
        INTLSDK.initialize(game)
        // The plug-in reads its app id and key from INTLConfig, so the values MetaDataProvider
        // gives the SDK are copied in.
        INTLConfig.configs["GARENA_APP_SDK_ASSIGN_ID"] = MetaDataProvider.appId
        INTLConfig.configs["GARENA_APP_SDK_KEY"] = MetaDataProvider.appKey
        // Entries left by an earlier test would otherwise match a later observer id.
        IT.pluginRets.clear()
        // Clears GarenaUtil's private static isInited by reflection, so each test initializes it
        // afresh.
        GarenaUtil::class.java.getDeclaredField("isInited").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** The plug-ins configure the SDK when they start; the host then points it at this machine. */
    private fun <T> started(plugin: () -> T): T = plugin().also {
        // Runs after the plug-in starts, so these configs replace any it set and send both hosts
        // to the local server.
        MSDK.configs = MSDKConfigs.Builder().setAppKey(MetaDataProvider.appKey).overrideHost(AndroidHost.server.url).overrideOAuthHost(AndroidHost.server.url).build()
    }

    /**
     * The sequence id comes from the method id, so 201 gives "seq-201"; extra goes in as a JSON
     * string.
     */
    private fun params(methodId: Int, extra: Map<String, Any>) = INTLBaseParams("seq-$methodId", methodId, JSONObject(extra).toString())

    /** Waits for a result for [observerId], answering other apps' screens with RESULT_OK. */
    private fun result(observerId: Int): IT.PluginRet {
        // Each pass answers any other app's screen with RESULT_OK and no data, and moves a pending
        // web login on, until an entry for the observer id appears.
        AndroidHost.drive(game) {
            AndroidHost.answerOtherApp(game) { Activity.RESULT_OK to null }
            LoginFlows.completeWebLoginStep()
            IT.pluginRets.any { it.observerId == observerId }
        }
        // The oldest match is taken and removed, so a later call with the same observer id waits
        // for a new entry.
        return IT.pluginRets.first { it.observerId == observerId }.also { IT.pluginRets.remove(it) }
    }

    @Test
    fun bootstrapReportsThePluginAndConfiguresTheSdk() {
        // With this debug flag on, initialize picks the TEST environment with debug enabled, as
        // checked below; the flag is then cleared.
        IT.debugModes["Garena"] = true
        GarenaUtil.initialize("tenant-1")
        assertEquals(listOf("INTLGarena", "1.31.01.815", "Garena", MSDK.versionName, "tenant-1"), IT.reportedPlugins.last().toList())
        assertEquals(MSDK.Environment.TEST to true, MSDK.configs.environment to MSDK.configs.enableDebug)
        IT.debugModes.clear()
        // Channels and platforms
        assertEquals(listOf(3, 6, -3, -1, 0), listOf("Facebook", "Line", "WhatsApp", "System", "WeChat").map(GarenaUtil::getLoginPlatformByChannel))
        assertEquals("Facebook", GarenaUtil.getSubChannelById(3))
        assertTrue(GarenaUtil.isLinkFormCorrect("https://game.example/invite"))
    }

    @Test
    fun friendPluginSharesAndSendsThroughTheSdkAndQueriesNoFriends() {
        val friends = started {
            INTLModules.getInstance().getChannelInstance(FriendInterface::class.java, "com.fenvitix.friend.GarenaFriend", "seq-0", true) as FriendInterface
        }
        // The WhatsApp and LINE packages are installed so the shares below have their target apps.
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "jp.naver.line.android" })
        val text = INTLFriendReqInfo().apply {
            type_ = 10001
            description_ = "Come play"
            link_ = "https://game.example/invite"
            extra_json_ = JSONObject(mapOf("subChannel" to "WhatsApp")).toString()
        }
        friends.share(params(201, emptyMap()), text)
        assertEquals(0, result(201).result.ret_code_)

        friends.sendMessage(params(202, emptyMap()), text.apply { extra_json_ = JSONObject(mapOf("subChannel" to "Line")).toString() })
        // The send reports under observer 201 like the share, while the query below reports under
        // 202.
        assertEquals(0, result(201).result.ret_code_)

        // An image share without its image is refused
        friends.share(params(201, emptyMap()), text.apply { type_ = 10002; image_path_ = ""; extra_json_ = JSONObject(mapOf("subChannel" to "WhatsApp")).toString() })
        // Both refused shares report 11; the second one also lacks a subChannel.
        assertEquals(11, result(201).result.ret_code_)
        friends.share(params(201, emptyMap()), text.apply { extra_json_ = "{}" })
        assertEquals(11, result(201).result.ret_code_)

        friends.queryFriends(params(203, emptyMap()), 0, 0, false)
        // The query reports 7 and carries the method id 203 it was called with.
        assertEquals(7 to 203, result(202).result.let { it.ret_code_ to it.method_id_ })
    }

    @Test
    fun friendPluginSendsAGameRequestToGameFriends() {
        val friends = started {
            INTLModules.getInstance().getChannelInstance(FriendInterface::class.java, "com.fenvitix.friend.GarenaFriend", "seq-0", true) as FriendInterface
        }
        // user_ and fbObjectId must reach Facebook's request as its to and object_id, as checked
        // below.
        friends.sendMessage(params(202, emptyMap()), INTLFriendReqInfo().apply {
            type_ = 10000
            title_ = "Join me"
            description_ = "Come play"
            user_ = "101,102"
            extra_json_ = JSONObject(mapOf("subChannel" to "GameFriends", "fbObjectId" to "gift-1")).toString()
        })
        // Facebook's request screen sends it to the friends
        var sent: Intent? = null
        AndroidHost.drive(game) {
            // Whatever non-null value answerOtherApp returns for the request screen is kept as the
            // intent that was sent.
            AndroidHost.answerOtherApp(game) { AndroidHost.facebookAnswer(it) }?.let { sent = it }
            IT.pluginRets.any { it.observerId == 201 }
        }
        // The request's arguments sit in the METHOD_ARGS bundle under "params".
        val args = sent!!.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        assertEquals(listOf("101,102", "gift-1"), listOf(args.getString("to"), args.getString("object_id")))
        assertEquals(0 to 202, result(201).result.let { it.ret_code_ to it.method_id_ })
    }

    @Test
    fun compliancePluginReportsAgeStatusAndVerificationInfo() {
        val compliance = started { GarenaCompliance("compliance") }
        compliance.requestUserAgeStatus(params(931, mapOf("region" to "kr", "locale" to "ko_KR")))
        assertEquals(10, result(901).result.ret_code_)

        LoginFlows.login(game, 4)
        // Marking the logged-in open id as identified for kr on the server makes the next check
        // report 0.
        AndroidHost.server.identification.verification("kr", AccountManager.lastLoginRecord!!.openId!!).identified = true
        compliance.requestUserAgeStatus(params(931, mapOf("region" to "kr", "locale" to "ko_KR", "force_display" to "false")))
        assertEquals(0, result(901).result.ret_code_)

        compliance.getUserVerificationInfo(params(932, mapOf("region" to "us")))
        assertEquals("UNVERIFIED", JSONObject(result(901).result.extra_json_).getString("verification_status"))
    }

    @Test
    fun bindPluginBindsTheGuestAndFindsTheBoundAccount() {
        val manager = AccountManager(game)
        // Logs in through this manager first, so the bind starts from that login's record.
        LoginFlows.login(game, 4, manager)
        GarenaBind.getInstance().startBinding(params(105, emptyMap()), AccountManager.lastLoginRecord, "Garena")
        val bound = result(106).result as INTLAuthPluginResult
        val pluginData = JSONObject(bound.plugin_data_)
        assertEquals(false to "v2", pluginData.getBoolean("is_bind_channel") to pluginData.getString("guest_bind_version"))
        // The host's auth module checked the token; the plug-in finishes the bind
        GarenaBind.getInstance().onBindCompleted(true)
        // Waits until the login platform type becomes 1 once the bind completes.
        AndroidHost.idleUntil { AccountManager.loginPlatformType == 1 }

        // Its result comes back under observer 106, the same observer as the bind's.
        GarenaBind.getInstance().unbindGarenaSubChannel("seq-188", "Garena")
        val found = result(106).result as INTLAuthPluginResult
        assertEquals(188, found.method_id_)
        assertEquals("1", JSONObject(found.plugin_data_).getString("grn_secondary_platform"))
        GarenaBind.getInstance().startBinding(params(105, emptyMap()), AccountManager.lastLoginRecord, "Guest")
        // Binding again with the Guest channel is refused with 11 under observer 101.
        assertEquals(11, result(101).result.ret_code_)
    }

    @Test
    fun webViewMessagesAreRoutedByTheirType() {
        // The route gives the observer and sequence id to answer with; the observer of each result
        // then depends on the message type, here 300, 305 or 301.
        val route = JSONObject(mapOf("INTL_KEY_OBSERVER_ID" to 300, "INTL_KEY_SEQ_ID" to "seq-w")).toString()
        WebViewMsgUtils.handleMsg(21, "{}", "https://game.example", route)
        assertEquals(301, result(300).result.method_id_)
        WebViewMsgUtils.handleMsg(114, "com.example.missing", "https://game.example", route)
        assertEquals("false", result(300).result.ret_msg_)
        // A page's share goes to the channel's friends plug-in, if the host has one
        WebViewMsgUtils.handleMsg(102, JSONObject(mapOf("channel" to "Garena", "type" to 10000, "description" to "Come play")).toString(), "https://game.example", route)
        // A page's share for a channel that has a friends plug-in reaches it and reports under
        // observer 305, naming the channel in extra_json_.
        assertEquals("Garena", JSONObject(result(305).result.extra_json_).getString("channel"))
        WebViewMsgUtils.handleMsg(102, JSONObject(mapOf("channel" to "Nobody")).toString(), "https://game.example", route)
        // A channel with no friends plug-in gives 15 under observer 301.
        assertEquals(15, result(301).result.ret_code_)
    }
}
