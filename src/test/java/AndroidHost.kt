import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Plays Android's part at app start under Robolectric: each test is a new process, so the
 * manifest's content providers (androidx.startup among them) are created for its Application.
 */
object AndroidHost {

    fun start(): Application {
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
        // Settings last as long as the process
        MSDK.configs = MSDKConfigs.Builder().build()
        return app
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
