package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.GsonFactory
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Factory for creating and caching Retrofit instances.
 */
object RetrofitFactory {

    /**
     * Converter factory using the application's shared Gson instance.
     *
     * Used by [createRetrofit] to serialize/deserialize request/response bodies.
     */
    private val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create(GsonFactory.gson)

    /**
     * Call adapter factory that suppresses HTTP errors.
     *
     * Used by [createRetrofit] to provide custom call adapter for handling HTTP errors gracefully.
     */
    private val suppressHttpErrorFactory = SuppressHttpErrorCallAdapterFactory()

    /**
     * private function to get or put a Retrofit instance in a map.
     */
    private fun getOrPut(
        map: ConcurrentMap<String, Retrofit>,
        type: ApiHostType,
        function: () -> Retrofit
    ): Retrofit {
        // The cache key is the base URL, not the type. Types sharing a base URL share one
        // instance, and a changed host for a type produces a new entry.
        val key = ApiHostManager.getHost(type).baseUrl()
        var instance = map[key]
        if (instance == null) {
            // Two threads may both create an instance here. putIfAbsent keeps whichever was stored
            // first, and the other is discarded.
            instance = function()
            val previous = map.putIfAbsent(key, instance)
            // Callers always receive the instance held in the map, never a discarded duplicate.
            instance = previous ?: instance
        }
        return instance
    }

    /**
     * Creates a new [Retrofit] instance configured with the provided base URL,
     * using the global [OkHttpClient] with optional interceptors,
     * the global [Gson] instance for JSON conversion,
     * and a call adapter factory suppressing HTTP errors.
     *
     * The response body is automatically serialized/deserialized using Gson(see [GsonFactory]).
     *
     * @param type The type of the base host to use.
     * @param interceptors Zero or more additional OkHttp interceptors to add to the client.
     * @return A configured [Retrofit] instance ready for creating type-safe API interfaces.
     */
    @JacocoExcludeGenerated
    fun createRetrofit(
        type: ApiHostType,
        vararg interceptors: Interceptor
    ): Retrofit {
        // Retrofit rejects a base URL whose path does not end in "/".
        return Retrofit.Builder()
            .baseUrl(ApiHostManager.getHost(type).baseUrl())
            .client(HttpClientManager.buildClient(*interceptors))
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(suppressHttpErrorFactory)
            .build()
    }

    /**
     * Creates a Retrofit instance for the given [ApiHostType], configured with an [AuthorizationInterceptor]
     * that signs requests using the provided [SignatureProvider].
     *
     * This is useful when authentication signing is required for API calls.
     *
     * @param type The type of the base host to use.
     * @param signatureProvider The provider to generate request signatures.
     * @return A Retrofit instance configured to use the specified authorization interceptor.
     */
    @JacocoExcludeGenerated
    fun createSignatureRetrofit(
        type: ApiHostType,
        signatureProvider: SignatureProvider
    ): Retrofit {
        // The authorization interceptor lands after the backup host interceptor and before global
        // and logging interceptors.
        return createRetrofit(type,
            AuthorizationInterceptor(signatureProvider)
        )
    }

    /**
     * Concurrent map caching [Retrofit] instances keyed by their host base URL.
     *
     * Ensures a single Retrofit instance per base URL, avoiding redundant creation.
     */
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    /**
     * Returns a cached [Retrofit] instance for the specified [ApiHostType].
     *
     * If no instance exists for the given type, creates a new one using default configuration and caches it.
     * Thread-safe via concurrent map.
     *
     * @param type The API host type.
     * @return Cached or newly created [Retrofit] instance.
     */
    fun getRetrofit(
        type: ApiHostType
    ): Retrofit = getOrPut(retrofits, type) {
        // This map is separate from signatureRetrofits, so the same base URL yields distinct
        // signed and unsigned instances.
        createRetrofit(type)
    }

    /**
     * Concurrent cache for Retrofit instances that use signature authorization.
     *
     * This map stores [Retrofit] instances by their base URL for the
     * signature-based authorization variant.
     *
     * Ensures that only one instance per unique base URL (type) is created.
     */
    private val signatureRetrofits = ConcurrentHashMap<String, Retrofit>()

    /**
     * Returns a cached [Retrofit] instance configured with signature authorization
     * for the specified [ApiHostType], creating one if necessary.
     *
     * This uses [FormUrlEncodedSignatureProvider] by default.
     *
     * @param type The target host type for which the Retrofit instance is needed.
     *
     */
    fun getSignatureRetrofit(
        type: ApiHostType
    ): Retrofit = getOrPut(signatureRetrofits, type) {
        // Each cached signed instance gets its own FormUrlEncodedSignatureProvider.
        createSignatureRetrofit(
            type,
            signatureProvider = FormUrlEncodedSignatureProvider()
        )
    }

}
