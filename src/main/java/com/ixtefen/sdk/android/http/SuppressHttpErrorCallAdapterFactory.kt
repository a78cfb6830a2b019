package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.isJson
import com.ixtefen.sdk.android.exts.isRateLimiting
import db.e0_2
import db.x_2
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.d_2
import retrofit2.e_2
import retrofit2.f0_2
import retrofit2.f_2
import retrofit2.h0_2
import retrofit2.h_2
import sb.g_2
import sb.j_2
import sb.o_2

/**
 * The Call adapter Factory to handle when the returned status code is not successful.
 */
@JacocoExcludeGenerated
internal class SuppressHttpErrorCallAdapterFactory : e_2.a_2() {
    /**
     * Asked for each service method's return type; a non-null result means this factory supplies
     * that method's call adapter.
     */
    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: f0_2
    ): e_2<*, *>? {
        val raw: Class<*> = getRawType(returnType)
        // Returning null declines every return type whose raw class is not d_2.
        if (raw != d_2::class.java) {
            return null
        }
        // A raw d_2 has no type argument to read, so this throws IllegalArgumentException.
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>" }
        // For d_2<? extends Foo> this yields Foo, the type handed to the body converter.
        val callReturnType: Type = getParameterUpperBound(0, returnType)

        // The executor is dropped when any annotation is an h0_2, so callbacks then run inline on
        // the delivering thread.
        val callbackExecutor: Executor? = retrofit.c()
            .takeIf { annotations.none { it is h0_2 } }
        val converter: h_2<db.e0_2, Any?> = retrofit.k(callReturnType, annotations)
        return SuppressErrorCallAdapter(callReturnType, callbackExecutor, converter)
    }

    /**
     * The [e_2] class to wrap Retrofit call to [SuppressErrorCall].
     * @property responseType [Type] the return type of the call
     * @property executor The [Executor] to execute the call.
     * @property converters The [h_2]
     */
    @JacocoExcludeGenerated
    private class SuppressErrorCallAdapter<T : Any>(
        private val responseType: Type,
        private val executor: Executor?,
        private val converters: h_2<e0_2, T?>
    ) : e_2<T, d_2<T>?> {

        override fun responseType(): Type {
            return responseType
        }

        override fun adapt(call: d_2<T>): d_2<T> {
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
     * @property call The real [d_2].
     * @property converters The [h_2] to parse the non-success response body.
     * @property executor The [Executor] to execute when the [call] is completed.
     */
    @JacocoExcludeGenerated
    class SuppressErrorCall<T : Any>(
        private val call: d_2<T>,
        private val converters: h_2<e0_2, T?>,
        val executor: Executor?
    ) : d_2<T> by call {

        override fun clone(): d_2<T> {
            return call.clone()
        }

        override fun enqueue(callback: f_2<T>) {
            call.enqueue(object : f_2<T> {
                override fun onFailure(call: d_2<T>, t: Throwable) {
                    val operation: () -> Unit = {
                        callback.onFailure(call, t)
                    }
                    // With no executor the callback runs synchronously on the thread that reported
                    // the failure.
                    executor?.execute(operation) ?: operation()
                }

                override fun onResponse(call: d_2<T>, response: retrofit2.e0_2<T>) {
                    // A cancelled call is reported as a failure even if a response arrived, and
                    // this bypasses the executor.
                    if (call.isCanceled) {
                        return callback.onFailure(this@SuppressErrorCall, IOException("Canceled"))
                    }
                    // Conversion sits inside the operation so it reads the error body on the
                    // executor's thread, not the delivering one.
                    val operation: () -> Unit = {
                        val finalResponse = if (response.f()) {
                            response
                        } else {
                            convertFailureResponse(response)
                        }
                        callback.onResponse(call, finalResponse)
                    }
                    executor?.execute(operation) ?: operation()
                }

            })
        }

        /**
         * Same rule as the async path: a response passing the f() check is returned unchanged, any
         * other goes through convertFailureResponse.
         */
        override fun execute(): retrofit2.e0_2<T> {
            val response = call.execute()
            return if (response.f()) {
                response
            } else {
                convertFailureResponse(response)
            }
        }

        /**
         * Transformer used to convert failure response.
         * @param response [retrofit2.e0_2]
         * @return [retrofit2.e0_2].
         */
        fun convertFailureResponse(response: retrofit2.e0_2<T>): retrofit2.e0_2<T> {
            // Rate-limited responses, null bodies and non-JSON bodies all fall through to the
            // original response unchanged.
            val errorResponse = response.takeIf { it.isRateLimiting() } ?: response.d()
                ?.takeIf { it.contentType().isJson() }
                ?.let { errorBody ->
                    // an IOException raised while reading the body is cached and rethrown
                    // in place of the converter's exception
                    val exceptionCatchingResponseBody = ExceptionCatchingResponseBody(errorBody)
                    try {
                        retrofit2.e0_2.h(converters.a(exceptionCatchingResponseBody))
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
     * The wrapper [e0_2] to capture any thrown exceptions
     * that are thrown during [h_2].
     */
    @JacocoExcludeGenerated
    private class ExceptionCatchingResponseBody(private val delegate: e0_2) : e0_2() {

        private val delegateSource: g_2
        private var thrownException: IOException? = null

        init {
            // The source is wrapped once, so every source() call returns the same buffered reader
            // and shares its capture.
            this.delegateSource =
                object : j_2(delegate.source()) {
                    override fun read(sink: sb.e_2, byteCount: Long): Long {
                        try {
                            return super.read(sink, byteCount)
                        } catch (exception: IOException) {
                            // The exception is recorded and still rethrown, so the converter sees
                            // the failure too.
                            thrownException = exception
                            throw exception
                        }
                    }
                }.let { o_2.d(it) }
        }

        override fun contentType(): x_2? = delegate.contentType()
        override fun contentLength(): Long = delegate.contentLength()
        override fun source(): g_2 = delegateSource
        override fun close() = delegate.close()

        fun throwIfCaught() {
            // Only the most recent read failure is kept.
            if (thrownException != null) {
                throw thrownException!!
            }
        }
    }
}
