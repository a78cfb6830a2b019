package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.isJson
import com.ixtefen.sdk.android.exts.isRateLimiting
import okhttp3.MediaType
import okhttp3.ResponseBody
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.SkipCallbackExecutor

/**
 * The Call adapter Factory to handle when the returned status code is not successful.
 */
@JacocoExcludeGenerated
internal class SuppressHttpErrorCallAdapterFactory : CallAdapter.Factory() {
    /**
     * Asked for each service method's return type; a non-null result means this factory supplies
     * that method's call adapter.
     */
    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        val raw: Class<*> = getRawType(returnType)
        // Returning null declines every return type whose raw class is not Call.
        if (raw != Call::class.java) {
            return null
        }
        // A raw Call has no type argument to read, so this throws IllegalArgumentException.
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>" }
        // For Call<? extends Foo> this yields Foo, the type handed to the body converter.
        val callReturnType: Type = getParameterUpperBound(0, returnType)

        // The executor is dropped when any annotation is an SkipCallbackExecutor, so callbacks then run inline on
        // the delivering thread.
        val callbackExecutor: Executor? = retrofit.callbackExecutor()
            .takeIf { annotations.none { it is SkipCallbackExecutor } }
        val converter: Converter<ResponseBody, Any?> = retrofit.responseBodyConverter(callReturnType, annotations)
        return SuppressErrorCallAdapter(callReturnType, callbackExecutor, converter)
    }

    /**
     * The [CallAdapter] class to wrap Retrofit call to [SuppressErrorCall].
     * @property responseType [Type] the return type of the call
     * @property executor The [Executor] to execute the call.
     * @property converters The [Converter]
     */
    @JacocoExcludeGenerated
    private class SuppressErrorCallAdapter<T : Any>(
        private val responseType: Type,
        private val executor: Executor?,
        private val converters: Converter<ResponseBody, T?>
    ) : CallAdapter<T, Call<T>?> {

        override fun responseType(): Type {
            return responseType
        }

        override fun adapt(call: Call<T>): Call<T> {
            return SuppressErrorCall(call, converters, executor)
        }
    }


    /**
     * The class that manages http error of given Retrofit call.
     *
     * Non-2xx responses with a JSON body are converted by [converters] into a successful
     * response. An [IOException] thrown while reading the body is cached by
     * [ExceptionCatchingResponseBody] and rethrown through
     * [ExceptionCatchingResponseBody.throwIfCaught].
     *
     * @property call The real [Call].
     * @property converters The [Converter] to parse the non-success response body.
     * @property executor The [Executor] to execute when the [call] is completed.
     */
    @JacocoExcludeGenerated
    class SuppressErrorCall<T : Any>(
        private val call: Call<T>,
        private val converters: Converter<ResponseBody, T?>,
        val executor: Executor?
    ) : Call<T> by call {

        override fun clone(): Call<T> {
            return SuppressErrorCall(call.clone(), converters, executor)
        }

        override fun enqueue(callback: Callback<T>) {
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    val operation: () -> Unit = {
                        callback.onFailure(call, t)
                    }
                    // With no executor the callback runs synchronously on the thread that reported
                    // the failure.
                    executor?.execute(operation) ?: operation()
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // A cancelled call is reported as a failure even if a response arrived, and
                    // this bypasses the executor.
                    if (call.isCanceled) {
                        return callback.onFailure(this@SuppressErrorCall, IOException("Canceled"))
                    }
                    // Conversion sits inside the operation so it reads the error body on the
                    // executor's thread, not the delivering one. A body that fails to convert is
                    // reported as a failure.
                    val operation: () -> Unit = {
                        val finalResponse = if (response.isSuccessful) {
                            response
                        } else {
                            runCatching { convertFailureResponse(response) }
                                .onFailure { callback.onFailure(call, it) }
                                .getOrNull()
                        }
                        finalResponse?.let { callback.onResponse(call, it) }
                    }
                    executor?.execute(operation) ?: operation()
                }

            })
        }

        /**
         * Same rule as the async path: a response passing the f() check is returned unchanged, any
         * other goes through convertFailureResponse.
         */
        override fun execute(): Response<T> {
            val response = call.execute()
            return if (response.isSuccessful) {
                response
            } else {
                convertFailureResponse(response)
            }
        }

        /**
         * Transformer used to convert failure response.
         * @param response [Response]
         * @return [Response].
         */
        fun convertFailureResponse(response: Response<T>): Response<T> {
            // Rate-limited responses, null bodies and non-JSON bodies all fall through to the
            // original response unchanged.
            val errorResponse = response.takeIf { it.isRateLimiting() } ?: response.errorBody()
                ?.takeIf { it.contentType().isJson() }
                ?.let { errorBody ->
                    // an IOException raised while reading the body is cached and rethrown
                    // in place of the converter's exception
                    val exceptionCatchingResponseBody = ExceptionCatchingResponseBody(errorBody)
                    try {
                        Response.success(converters.convert(exceptionCatchingResponseBody))
                    } catch (runtimeException: RuntimeException) {
                        // Only an IOException caught during a read takes precedence; any other
                        // converter failure propagates as is.
                        exceptionCatchingResponseBody.throwIfCaught()
                        throw runtimeException
                    }
                } ?: response
            return errorResponse
        }
    }

    /**
     * The wrapper [ResponseBody] to capture any thrown exceptions
     * that are thrown during [Converter].
     */
    @JacocoExcludeGenerated
    private class ExceptionCatchingResponseBody(private val delegate: ResponseBody) : ResponseBody() {

        private val delegateSource: BufferedSource
        private var thrownException: IOException? = null

        init {
            // The source is wrapped once, so every source() call returns the same buffered reader
            // and shares its capture.
            this.delegateSource =
                object : ForwardingSource(delegate.source()) {
                    override fun read(sink: Buffer, byteCount: Long): Long {
                        try {
                            return super.read(sink, byteCount)
                        } catch (exception: IOException) {
                            // The exception is recorded and still rethrown, so the converter sees
                            // the failure too.
                            thrownException = exception
                            throw exception
                        }
                    }
                }.buffer()
        }

        override fun contentType(): MediaType? = delegate.contentType()
        override fun contentLength(): Long = delegate.contentLength()
        override fun source(): BufferedSource = delegateSource
        override fun close() = delegate.close()

        fun throwIfCaught() {
            // Only the most recent read failure is kept.
            if (thrownException != null) {
                throw thrownException!!
            }
        }
    }
}
