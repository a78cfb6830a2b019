package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.ContentProvider
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import androidx.startup.AppInitializer
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.sync.Mutex
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView
import stubs.keystore.AndroidKeyStoreProvider
import stubs.media.MediaStoreProvider
import stubs.server.SdkServer

/**
 * Plays Android's part at app start under Robolectric: each test is a new process, so the
 * manifest's content providers (androidx.startup among them) are created for its Application.
 * The device's key store and the SDK's server are stand-ins; the SDK reaches the server through
 * its host override.
 */
object AndroidHost {

    lateinit var server: SdkServer
        private set

    fun start(): Application {
        AndroidKeyStoreProvider.install()
        val app = RuntimeEnvironment.getApplication()
        // A test's process starts without androidx.startup's instance and without a login session.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AccountManagerInternal.activeSession = null
        // Robolectric drops the last test's queued main-thread work, so a lock held across it
        // would never be released; a new process starts with it free.
        (DeviceIdManager::class.java.getDeclaredField("deviceIdMutex").apply { isAccessible = true }.get(null) as Mutex)
            .let { if (it.isLocked) it.unlock() }
        // Nor with a log config fetched for another player, or another test's log minutes pending
        GopLogger::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        (GopLogger::class.java.getDeclaredField("tasks").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        val info = app.packageManager.getPackageInfo(
            app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        )
        info.providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // The device's shared storage
        Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStore.AUTHORITY)
        // Normal permissions are granted when the app is installed
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        // The device has a WebView, as a phone does
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview" })
        // The device is online
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        if (!::server.isInitialized) server = SdkServer(MetaDataProvider.appKey)
        // Settings last as long as the process
        MSDK.configs = MSDKConfigs.Builder().overrideHost(server.url).overrideOAuthHost(server.url).build()
        return app
    }

    /** An activity that this host started: who asked, and the request when a result is due. */
    private class Running(val controller: ActivityController<Activity>, val caller: Activity, val request: Intent?)

    private val running = mutableListOf<Running>()

    /**
     * Runs the main thread as Android would for [game] until [done] holds: the SDK's own activities
     * that are asked for are started, and each that finishes hands its result back. Intents for
     * other apps' and libraries' activities are left for the test to answer.
     */
    fun drive(game: Activity, timeoutMillis: Long = 60_000, done: () -> Boolean) {
        running.clear()
        idleUntil(timeoutMillis) {
            val instrumentation = shadowOf(game)
            instrumentation.peekNextStartedActivity()?.takeIf { it.component?.className.orEmpty().startsWith(SDK_PACKAGE) }?.let { intent ->
                val forResult = instrumentation.peekNextStartedActivityForResult()?.intent?.takeIf { it === intent }
                if (forResult != null) instrumentation.nextStartedActivityForResult
                instrumentation.nextStartedActivity
                // A result goes to the activity on top, which asked for it
                val caller = running.lastOrNull()?.controller?.get() ?: game
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                running += Running(Robolectric.buildActivity(type, intent).setup(), caller, forResult)
            }
            running.filter { it.controller.get().isFinishing }.forEach { finished ->
                running.remove(finished)
                val activity = shadowOf(finished.controller.get())
                finished.request?.let { shadowOf(finished.caller).receiveResult(it, activity.resultCode, activity.resultIntent) }
                finished.controller.pause().stop().destroy()
            }
            done()
        }
    }

    private const val SDK_PACKAGE = "com.ixtefen.sdk.android."

    /**
     * Plays the other app that the next started intent is for, when it is outside the SDK: [answer]
     * gives its result code and data, or null when the intent isn't for this app and stays. A
     * taken intent that was started for a result answers the SDK's screen on top. Gives the intent
     * taken.
     */
    fun answerOtherApp(game: Activity, answer: (Intent) -> Pair<Int, Intent?>?): Intent? {
        val started = shadowOf(game)
        val intent = started.peekNextStartedActivity()?.takeUnless { it.component?.className.orEmpty().startsWith(SDK_PACKAGE) } ?: return null
        val (code, data) = answer(intent) ?: return null
        val forResult = started.peekNextStartedActivityForResult()?.intent === intent
        if (forResult) started.nextStartedActivityForResult
        started.nextStartedActivity
        if (forResult) topActivity()?.let { shadowOf(it).receiveResult(intent, code, data) }
        return intent
    }

    /**
     * Facebook's request or feed dialog answering [request] as the player does: sending it or,
     * with [cancel], backing out.
     */
    fun facebookAnswer(request: Intent, cancel: Boolean = false): Pair<Int, Intent> {
        val bridge = Bundle(request.getBundleExtra(FACEBOOK_BRIDGE_ARGS))
        if (cancel) bridge.putBundle("error", Bundle().apply { putString("error_type", "UserCanceled") })
        val answer = Intent().putExtras(request).putExtra(FACEBOOK_BRIDGE_ARGS, bridge)
            .putExtra("com.facebook.platform.protocol.RESULT_ARGS", Bundle().apply { putString("request", "request-1") })
        return (if (cancel) Activity.RESULT_CANCELED else Activity.RESULT_OK) to answer
    }

    private const val FACEBOOK_BRIDGE_ARGS = "com.facebook.platform.protocol.BRIDGE_ARGS"

    /**
     * Makes an SDK call with a callback and runs the main thread for [game], with [run], until the
     * result is in.
     */
    fun <T> await(game: Activity?, run: (() -> Boolean) -> Unit = { drive(game!!, done = it) }, call: (Callback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        call { result = it }
        run { result != null }
        return result!!
    }

    /** The SDK activity on top, of type [T]. */
    inline fun <reified T : Activity> top(): T? = topActivity() as? T

    fun topActivity(): Activity? = topController()?.get()

    fun topController(): ActivityController<Activity>? = running.lastOrNull()?.controller

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main thread's queue until [done] holds, for work that other threads hand back. */
    fun idleUntil(timeoutMillis: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() >= end) {
                // What the SDK's threads were doing, for the report
                Thread.getAllStackTraces().filterValues { trace -> trace.any { it.className.startsWith("com.ixtefen") } }
                    .forEach { (thread, trace) -> println("${thread.name}:\n  " + trace.take(20).joinToString("\n  ")) }
                error("timed out")
            }
            // The main thread's clock keeps pace with the waiting, so its delayed work comes due
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
