import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.AppInitializer
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.utils.MetaDataProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider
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
        // androidx.startup keeps one instance per process; a test's process starts without it.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val info = app.packageManager.getPackageInfo(
            app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        )
        info.providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        if (!::server.isInitialized) server = SdkServer(MetaDataProvider.appKey)
        // Settings last as long as the process
        MSDK.configs = MSDKConfigs.Builder().overrideHost(server.url).overrideOAuthHost(server.url).build()
        return app
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main thread's queue until [done] holds, for work that other threads hand back. */
    fun idleUntil(timeoutMillis: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }
}
