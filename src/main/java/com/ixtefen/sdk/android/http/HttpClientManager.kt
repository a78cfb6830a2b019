package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Manager for [OkHttpClient].
 */
object HttpClientManager {

    /**
     * Holds a list of [BackupHostProvider] instances registered via [addBackupHostProvider].
     * Used internally by [BackupHostFinder] to collect backup hosts from multiple module providers.
     */
    private val backupHostProviders = arrayListOf<BackupHostProvider>()

    /**
     * Internal finder instance that aggregates backup hosts from all registered [backupHostProviders].
     * Consumed by [autoSwitchHost] and [BackupHostInterceptor] to resolve a backup host for a given original host.
     */
    internal val backupHostFinder: BackupHostFinder = BackupHostFinder(backupHostProviders)

    /**
     * Holds a list of [CookieStorage] instances registered via [addCookieStorage].
     * Passed to [CookiesInterceptor] to manage cookie persistence across requests.
     */
    private val cookieStorages = arrayListOf<CookieStorage>()

    /**
     * Set of API URL substrings to exclude from logging.
     * Managed internally via [addFilterLoggingApi].
     */
    private val filterLoggingApis = LinkedHashSet<String>()

    /**
     * Global interceptors applied to all built [OkHttpClient] instances.
     * These interceptors are added globally to every client created via [buildClient].
     * Managed internally via [addGlobalInterceptors].
     */
    private val globalInterceptors = LinkedHashSet<Interceptor>()

    /**
     * Basic [OkHttpClient] instance shared application-wide.
     * Used with a Thread Pool and Cache Dir settings.
     */
    private val basicClient: OkHttpClient by lazy {
        // The cache lives under the app cache dir and holds up to 10 * 1024 * 1024 = 10,485,760
        // bytes. The first access of this lazy property needs MSDK.application to be set.
        val cache = Cache(
            File(MSDK.application.cacheDir, "msdk_http_cache"),
            10 * 1024 * 1024
        ) // 10MB

        OkHttpClient.Builder()
            .dispatcher(Dispatcher(MSDKThreadPools.default))
            .cache(cache)
            .build()
    }

    /**
     * Default [OkHttpClient] instance used by [buildClient] when no custom interceptors are provided.
     */
    private val defaultClient: OkHttpClient by lazy {
        // newBuilder keeps basicClient's dispatcher, cache and connection pool, so every derived
        // client shares them.
        defaultConfigs(builder = basicClient.newBuilder()).build()
    }

    /**
     * Checks the connectivity of a host by DNS lookup.
     *
     * @param host The host to check (e.g., "google.com").
     * @return Result indicating whether the host is resolvable.
     */
    internal suspend fun checkHostConnectivity(host: String): Result<Boolean> {
        // Just check DNS
        return withContext(MSDKDispatchers.IO) {
            runCatchingError(false) {
                // Only name resolution is checked, not whether the host accepts connections. An
                // unresolvable host makes lookup throw instead of returning an empty list.
                val res = Dns.SYSTEM.lookup(host)
                res.isNotEmpty()
            }
        }
    }

    /**
     * Applies default configurations to an [OkHttpClient.Builder].
     *
     * Automatically adds:
     * - 60 seconds connect and read timeouts
     * - User agent interceptor
     * - Cookie management interceptor
     * - Backup host interceptor
     * - Logging interceptor
     *
     * Also clears existing interceptors and network interceptors.
     *
     * @param builder The builder to configure.
     * @param interceptors Optional custom interceptors to add.
     * @return The configured [OkHttpClient.Builder] instance.
     */
    @JacocoExcludeGenerated
    private fun defaultConfigs(
        builder: OkHttpClient.Builder,
        vararg interceptors: Interceptor
    ): OkHttpClient.Builder {
        builder.connectTimeout(60, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        // buildClient passes defaultClient.newBuilder(), which already carries the default
        // interceptors. Without these clears, every interceptor would be added twice.
        builder.networkInterceptors().clear()
        builder.interceptors().clear()
        // The lambda runs per request, so the user agent is regenerated each time.
        builder.addInterceptor(UserAgentInterceptor {
            UserAgentGenerator.generate()
        })
        builder.addInterceptor(CookiesInterceptor(cookieStorages = cookieStorages))
        builder.addInterceptor(BackupHostInterceptor(backupHostFinder = backupHostFinder))
        interceptors.forEach { interceptor ->
            builder.addInterceptor(interceptor)
        }
        globalInterceptors.forEach { interceptor ->
            builder.addInterceptor(interceptor)
        }
        // Interceptors run in the order added, so logging is last. It sees the request after user
        // agent, cookies, host switching, custom and global interceptors have changed it.
        builder.addInterceptor(LoggingInterceptor(filterLoggingApis))
        return builder
    }

    /**
     * Register a [BackupHostProvider].
     *
     * @param provider The provider.
     */
    internal fun addBackupHostProvider(provider: BackupHostProvider) {
        // Plain ArrayList with no locking, so register providers before requests run concurrently.
        backupHostProviders.add(provider)
    }

    /**
     * Register a [CookieStorage].
     *
     * @param storage The storage.
     */
    @JacocoExcludeGenerated
    internal fun addCookieStorage(storage: CookieStorage) {
        cookieStorages.add(storage)
    }

    /**
     * Register a filter logging api.
     *
     * Traffic logging is enabled only in the debug environment.
     *
     * @param apis The apis.
     */
    @JacocoExcludeGenerated
    fun addFilterLoggingApi(vararg apis: String) {
        filterLoggingApis.addAll(elements = apis)
    }

    /**
     * Registers global interceptors to be applied to all built [OkHttpClient] instances.
     *
     * These interceptors are added globally to every client created via [buildClient].
     *
     * @param interceptors Vararg of Interceptor instances.
     */
    @JacocoExcludeGenerated
    fun addGlobalInterceptors(vararg interceptors: Interceptor) {
        // A LinkedHashSet keeps insertion order and drops duplicates. Clients already built,
        // including the lazy defaultClient once created, never pick up interceptors registered
        // later.
        globalInterceptors.addAll(interceptors)
    }

    /**
     * Attempts to auto-switch to a backup host if the primary host is unreachable.
     *
     * Checks connectivity of the primary host; if unreachable,
     * retrieves a backup host and constructs a URL with it.
     *
     * @param url Original URL to potentially switch.
     * @return The original or switched URL string.
     */
    suspend fun autoSwitchHost(url: String): Result<String> {
        return runCatchingError(false) {
            val httpUrl = url.toHttpUrlOrNull()
                ?: run {
                    throw CommonError.INVALID_PARAMETERS.withCauseMessage("Parse url failed")
                }
            val httpUrlHost = httpUrl.host
            // 1. Check primary host connectivity
            val isReachable = checkHostConnectivity(host = httpUrlHost)

            // Both a failure result and Success(false) count as unreachable and lead to the backup
            // host.
            if (isReachable is Result.Success && isReachable.data) {
                // Primary host works
                url
            } else {
                // With no backup host, the whole call returns a failure rather than the original
                // URL.
                val backupHost = backupHostFinder.getBackupHost(host = httpUrlHost) ?: run {
                    throw CommonError.INVALID_PARAMETERS.withCauseMessage("Backup host not found")
                }
                val newUrl = httpUrl.newBuilder()
                    .host(backupHost)
                    .build()
                // 2. Fallback to backup host
                newUrl.toString()
            }
        }
    }

    /**
     * Builds or returns the default [OkHttpClient] with optional additional interceptors.
     *
     * If no interceptors are provided, returns the default client.
     *
     * @param interceptors Optional additional interceptors.
     * @return Configured [OkHttpClient] instance.
     */
    @JacocoExcludeGenerated
    internal fun buildClient(vararg interceptors: Interceptor): OkHttpClient {
        // With no extra interceptors, the single cached client is returned. Otherwise a new client
        // is built on every call.
        return if (interceptors.isEmpty()) {
            defaultClient
        } else {
            defaultConfigs(
                builder = defaultClient.newBuilder(),
                interceptors = interceptors
            ).build()
        }
    }

    /**
     * Returns [OkHttpClient] instance shared application-wide.
     *
     * @return [basicClient] instance.
     */
    @JacocoExcludeGenerated
    fun sharedClient(): OkHttpClient {
        // This client has none of the default interceptors or the 60 second timeouts.
        return basicClient
    }
}
