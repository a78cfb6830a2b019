/*
 * Runs the SDK once end to end under Robolectric. AndroidHost starts the app, and a plain Activity
 * then stands for the game. With it, the test prints the SDK's setup, fetches a device id from the
 * server, logs in and asks to exit. Each asynchronous step sets a local variable from its
 * callback, and the test waits through AndroidHost until that variable is set.
 */
import android.app.Activity
import host.AndroidHost
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The program's start (README): Android builds the app from the manifest and its initializers
 * run, with the SDK's server and the device's key store as stand-ins; then a plain Activity,
 * standing for the game, calls the SDK.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = AndroidHost.start()
        // The identity check shows whether the app AndroidHost started is the one the SDK holds.
        println("MSDK ${MSDK.versionName} started in ${MSDK.application.packageName} (same application: ${app === MSDK.application})")
        Robolectric.buildActivity(Activity::class.java).setup().use {
            println("configs: environment ${MSDK.configs.environment}, debug ${MSDK.configs.enableDebug}")
            println("channel source: ${MSDK.channelSource}")
            println("Facebook installed: ${MSDK.isPlatformAppInstalled(3)}")
            println("device id: ${MSDK.deviceID}")
            var serverDeviceId: String? = null
            // A failure goes into the same variable, so the wait below also ends on an error.
            MSDK.getGOPDeviceID { serverDeviceId = it.unwrapOrNull() ?: "failed: $it" }
            AndroidHost.idleUntil { serverDeviceId != null }
            println("server device id: $serverDeviceId (server stand-in at ${AndroidHost.server.url})")
            val game = it.get()
            var login: String? = null
            AccountManager(game).login(4, object : OnLoginListener {
                override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                    // OPENING is the state in between, so the first other status ends the wait and
                    // carries the error when there is one.
                    if (status != LoginSessionStatus.OPENING) login = "$status ${error ?: ""}"
                }
            })
            AndroidHost.drive(game) { login != null }
            println("guest login: $login, open id ${AccountManager.lastLoginRecord?.openId}")
            MSDK.exitApp(object : MSDK.OnExitAppCallback {
                override fun showExitDialog() = println("exit: the game shows its exit dialog")
            })
        }
    }
}
