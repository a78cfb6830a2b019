/*
 * Gathers lines from the Logger.ReportHandler methods into batches that end at the next minute
 * boundary, and uploads each batch when its window closes. Each line is stamped with the time and
 * joins the task whose window covers the current time, or a newly created task. Each task launches
 * its own coroutine when it is created; the coroutine waits out the window, drops the task from
 * the shared list, checks isEnable, and sends the text with the login metadata. Uploading depends
 * on a remote config that is fetched lazily and needs a uid from setParametersProvider.
 */
package com.ixtefen.sdk.android.logging.gop

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.api.GopLoggingApi
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfig
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.model.PlatformType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object GopLogger : Logger.ReportHandler {

    /**
     * These are the open batches. Copy-on-write lets upload coroutines remove entries while report
     * is searching the list, and report also locks the list so that its check-then-add is atomic.
     */
    private val tasks = CopyOnWriteArrayList<LoggingTask>()
    /**
     * SimpleDateFormat is not thread-safe, so report formats under a lock on this instance.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    /**
     * This is the cached remote switch, and it stays null until a fetch succeeds.
     */
    @Volatile
    var config: GopLoggingConfig? = null
        private set

    interface ParametersProvider {
        val uid: ULong?
    }

    private var parametersProvider: ParametersProvider? = null

    /**
     * Config is left unchanged when there is no provider or uid, or when the request does not
     * succeed. Only status 1 counts as enabled.
     */
    private suspend fun fetchConfig() {
        val uid = parametersProvider?.uid ?: return
        val result = GopLoggingApi.getConfig(uid)
        if (result is Result.Success) {
            val data = result.data
            config = GopLoggingConfig(
                enable = data.status == 1,
                reason = data.reason
            )
        }
    }

    /**
     * The cached config wins when present. Otherwise one fetch is made and false is returned if it
     * fails, so the fetch is tried again at the next upload.
     */
    private suspend fun isEnable(): Boolean {
        val config = config
        if (config != null) {
            return config.enable
        }
        fetchConfig()
        return GopLogger.config?.enable ?: false
    }

    @JacocoExcludeGenerated
    private fun report(message: String) {
        val now = System.currentTimeMillis()
        val metadata = LogMetadataFactory.create(LoginMetadata::class)
        // Finding and adding a task under one lock means two threads logging at the same moment
        // cannot start two tasks for the same window.
        val task = synchronized(tasks) {
            tasks.firstOrNull {
                now in it.startTime..it.endTime
            }?.also {
                // This refreshes the task's login fields, so the upload carries the latest login
                // seen during the window.
                it.updateLoginMetadata(metadata)
            } ?: LoggingTask(
                GopLoggingMetadata(
                    loginOpenId = metadata?.openId,
                    loginPlatformType = PlatformType.getName(metadata?.loginPlatformType),
                    loginPlatformAppInstalled = if (metadata?.loginPlatformAppInstalled == true) 1 else 0
                )
            ).also {
                tasks.add(it)
            }
        }
        val timestamp = synchronized(dateFormat) { dateFormat.format(Date(now)) }
        task.addMessage("$timestamp $message\n")
    }

    override fun d(message: String) {
        report("D $message")
    }

    override fun e(message: String) {
        report("E $message")
    }

    override fun i(message: String) {
        report("I $message")
    }

    fun setParametersProvider(provider: ParametersProvider) {
        parametersProvider = provider
    }

    override fun w(message: String) {
        report("W $message")
    }

    /**
     * Buffers the lines for one window, which runs from the task's creation to the start of the
     * next minute.
     */
    @JacocoExcludeGenerated
    private class LoggingTask(
        private var metadata: GopLoggingMetadata
    ) {

        val startTime: Long = System.currentTimeMillis()
        private val messages = StringBuffer()
        val endTime: Long

        init {
            // Example: a task created at 10:15:42.300 gets plus one minute, giving 10:16:42.300.
            // Zeroing the seconds and milliseconds then gives an endTime of 10:16:00.000, a window
            // of about 17.7 seconds.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = startTime
                add(Calendar.MINUTE, 1)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            endTime = calendar.timeInMillis

            GlobalScope.launch(MSDKDispatchers.IO) {
                delay(endTime - startTime)
                // Removing the task before uploading stops report from handing it any more lines
                // while it is being sent.
                tasks.remove(this@LoggingTask)
                if (!isEnable()) {
                    return@launch
                }
                GopLoggingApi.report(
                    metadata = metadata,
                    startTime = startTime,
                    log = messages.toString()
                )
            }
        }

        fun addMessage(message: String) {
            messages.append(message)
        }

        /**
         * A null login keeps the existing fields.
         */
        fun updateLoginMetadata(loginMetadata: LoginMetadata?) {
            if (loginMetadata == null) return
            metadata = metadata.copy(
                loginOpenId = loginMetadata.openId,
                loginPlatformType = PlatformType.getName(loginMetadata.loginPlatformType),
                loginPlatformAppInstalled = if (loginMetadata.loginPlatformAppInstalled) 1 else 0
            )
        }
    }
}
