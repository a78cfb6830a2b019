/*
 * Logging facade: each call adds the source line and thread info to the message and writes it to a
 * lazily created FileLogger, but only while debug logging is enabled. Errors, warnings and debug
 * messages also go to the registered ReportHandler whatever that setting is. Info messages are
 * never forwarded, and w and d can skip forwarding with reportToServer set to false.
 */
package com.ixtefen.sdk.android.log

import android.annotation.SuppressLint

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.LogMessage

import java.io.PrintWriter
import java.io.StringWriter

object Logger {
    interface ReportHandler {
        fun e(message: String)
        fun w(message: String)
        fun d(message: String)
        fun i(message: String)
    }

    /**
     * Built on the first file write, so FileLogger's access to the application cache directory
     * waits until a log call is made with debug logging enabled.
     */
    private val fileLogger: FileLogger by lazy {
        FileLogger()
    }
    private var reportHandler: ReportHandler? = null

    @JacocoExcludeGenerated
    private fun buildFormattedMessage(message: String): String {
        // An empty message stays empty with no prefix; otherwise "hi" becomes something like
        // "d(Logger.java:N): [thread_id:2 name=main] hi".
        return if (message.isNotEmpty()) generateLineInfo() + threadInfo + message else ""
    }

    @JvmStatic
    @JvmOverloads
    fun d(log: String, reportToServer: Boolean = true) {
        val formattedMessage = buildFormattedMessage(log)

        log(LogMessage(formattedMessage, LogMessage.Severity.DEBUG))

        if (reportToServer) {
            reportHandler?.d(formattedMessage)
        }
    }

    @JvmStatic
    fun e(log: String) {
        val formattedMessage = buildFormattedMessage(log)
        log(LogMessage(formattedMessage, LogMessage.Severity.ERROR))
        reportHandler?.e(formattedMessage)
    }

    private fun generateLineInfo(): String {
        val className = this@Logger.javaClass.name
        // Takes the first stack frame in Logger whose method is e, w, i or d, so the tag names
        // Logger's own entry method and its line.
        val plainText = Thread.currentThread().stackTrace.find {
            it.className == className &&
                (it.methodName == "e" || it.methodName == "w" || it.methodName == "i" || it.methodName == "d")
        }?.let {
            val fileName = it.className.substringAfterLast(".")
            "${it.methodName}($fileName.java:${it.lineNumber}): "
        } ?: ""
        return plainText
    }


    private val FLAG: String
        get() = "com.ixtefen.msdk[${MSDK.versionName}]"

    private val threadInfo: String
        get() {
            val currentThread = Thread.currentThread()
            return "[thread_id:${currentThread.id} name=${currentThread.name}] "
        }


    @JvmStatic
    fun i(log: String) {
        val formattedMessage = buildFormattedMessage(log)
        log(LogMessage(formattedMessage, LogMessage.Severity.INFO))
    }

    private fun log(msg: LogMessage) {
        // The file write depends on isDebugLogEnabled, which is read from MSDK.configs on every
        // call; forwarding in the public methods does not depend on it.
        if (isDebugLogEnabled) {
            when (msg.severity) {
                LogMessage.Severity.ERROR -> {
                    FLAG
                    msg.message
                }

                LogMessage.Severity.WARNING -> {
                    FLAG
                    msg.message
                }

                LogMessage.Severity.INFO -> {
                    FLAG
                    msg.message
                }

                LogMessage.Severity.DEBUG -> {
                    FLAG
                    msg.message
                }
            }
            logToFile(msg)
        }
    }

    private fun logToFile(msg: LogMessage) {
        fileLogger.logToFile(FLAG, msg)
    }

    @JvmStatic
    fun w(log: String, reportToServer: Boolean = true) {
        val formattedMessage = buildFormattedMessage(log)
        log(LogMessage(formattedMessage, LogMessage.Severity.WARNING))

        if (reportToServer) {
            reportHandler?.w(formattedMessage)
        }
    }

    @JvmStatic
    fun w(e: Throwable, reportToServer: Boolean = true) {
        // A throwable without a message gives an empty string, which buildFormattedMessage keeps
        // empty.
        w(e.message ?: "", reportToServer)
    }

    val isDebugLogEnabled: Boolean
        get() = MSDK.configs.enableDebug

    fun setReportHandler(handler: ReportHandler) {
        reportHandler = handler
    }

    @SuppressLint("LongLogTag")
    @JacocoExcludeGenerated
    @JvmStatic
    fun e(e: Throwable) {
        // Uses a single "at Class.e(File.java:N)" line when the throwable's own trace has a frame
        // named e, and otherwise the full printed stack trace; no line or thread prefix is added.
        val errorMessage =
            e.stackTrace.firstOrNull { it.methodName == "e" }?.let {
                val fileName = it.className.substringAfterLast(".")
                "at ${it.className}.${it.methodName}($fileName.java:${it.lineNumber})"
            } ?: StringWriter().let { writer ->
                PrintWriter(writer).use { printer ->
                    e.printStackTrace(printer)
                    writer.toString()
                }
            }

        log(LogMessage(errorMessage, LogMessage.Severity.ERROR))

        reportHandler?.e(errorMessage)
    }
}
