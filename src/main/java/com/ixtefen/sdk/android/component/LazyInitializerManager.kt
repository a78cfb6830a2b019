package com.ixtefen.sdk.android.component

import android.content.Context
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The lazy initializer manager for lazy initializers and their discovery
 *
 * Lazy initializers are declared in the meta-data of the [InitializationProvider]
 * with the value of [R.string.msdk_startup_lazily] and are only initialized on demand.
 *
 * @see [Initializer]
 */
@JacocoExcludeGenerated
object LazyInitializerManager {
    /**
     * CopyOnWriteArraySet allows lookups during discovery without locking, keeps insertion order
     * and stores a class found twice only once.
     */
    private val initializerClasses: MutableSet<Class<out Initializer<*>>> = CopyOnWriteArraySet()

    /**
     * Discover the extra initializers that declared in the AndroidManifest.xml
     */
    fun discover(context: Context) {
        // With no provider declared, providerInfo is null and nothing is discovered.
        val providerInfo = PackageManagerUtils.getProviderInfo(InitializationProvider::class.java.name)
        val metaData = providerInfo?.metaData
        val startupLazily = context.getString(R.string.msdk_startup_lazily)
        if (metaData != null) {
            // One unknown class name ends the whole loop; classes added before it stay, keys after
            // it are skipped.
            try {
                metaData.keySet().forEach { key ->
                    if (startupLazily == metaData.getString(key, null)) {
                        // The key is the class name of an initializer marked to start lazily
                        val clazz = Class.forName(key)
                        // Keys marked lazy whose class is not an Initializer are ignored.
                        if (Initializer::class.java.isAssignableFrom(clazz)) {
                            @Suppress("UNCHECKED_CAST")
                            initializerClasses.add(clazz as Class<out Initializer<*>>)
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {
                // no-op
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: Any> findInitializer(initializer: Class<T>): Class<Initializer<*>>? {
        // With several candidates, the first one discovered wins.
        return initializerClasses.firstOrNull { initializer.isAssignableFrom(it) } as? Class<Initializer<*>>
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: Any> findInitializers(initializer: Class<T>): Sequence<Class<Initializer<*>>> {
        return initializerClasses.asSequence().filter { initializer.isAssignableFrom(it) }
            .mapNotNull { it as? Class<Initializer<*>> }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: Any> lazilyInitialize(initializer: Class<Initializer<*>>): T {
        // AppInitializer caches initialized components, so calling this again for the same class
        // returns the same instance.
        return AppInitializer.getInstance(MSDK.application).initializeComponent(initializer as Class<out Initializer<T>>)
    }
}
