/*
 * Appends timestamped log lines to one file per day under the SDK cache's logs directory, and
 * prunes old files. logToFile starts a background coroutine that holds a mutex while it creates
 * the directory, writes the line and then prunes. During the write, writeLogToFile switches to a
 * new TextFile when the date-based name changes and puts a system-info header at the top of a new
 * file. After construction, the shared logFile and cryptoTextFile pair changes only inside that
 * locked section.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.wordCase
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.NetworkUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays

import kotlin.coroutines.resume

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FileLogger {

    companion object {
        /**
         * Cap on entries in the logs directory; with 170 entries, clearExpiredLogFile deletes the
         * two with the oldest modification times.
         */
        private const val MAX_LOGS_COUNT = 168
        private const val LOG_FILE_EXTENSION = ".log"
    }

    /**
     * The day-level pattern gives one file name per calendar day, so the name changes at midnight
     * and writeLogToFile then switches files.
     */
    private val fileNameFormat = SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getLocale())
    private val tagTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LocaleUtils.getLocale())
    private val locker = Mutex()

    @JacocoExcludeGenerated
    private fun getLogFile(): File {
        val fileName = "${fileNameFormat.format(System.currentTimeMillis())}$LOG_FILE_EXTENSION"
        return File(getLogDir(), fileName)
    }

    @JacocoExcludeGenerated
    private var cryptoTextFile: TextFile

    @JacocoExcludeGenerated
    private var logFile: File = getLogFile()

    /**
     * Runs after logFile's initializer, because Kotlin runs property initializers and init blocks
     * in declaration order.
     */
    init {
        cryptoTextFile = TextFileFactory.createTextFile(logFile, true)
    }

    private fun getLogDir(): String {
        val dirPath = MSDK.application.getMSDKCacheDir().absolutePath + "/logs"
        return dirPath
    }

    @JacocoExcludeGenerated
    private fun walkLogFiles(logDirPath: String): Sequence<File> = File(logDirPath).walk()

    @JacocoExcludeGenerated
    private suspend fun clearExpiredLogFile(logDir: File) {
        if (!logDir.exists()) {
            return
        }

        // The block runs at once on the caller's thread and resumes at its end, so pruning
        // finishes before logToFile releases the lock.
        suspendCancellableCoroutine<Unit> { continuation ->
            val logFiles = logDir.listFiles()
            // listFiles counts every entry, not only .log files; if the directory cannot be read
            // it returns null and nothing is deleted.
            if (logFiles != null && logFiles.size > MAX_LOGS_COUNT) {
                // oldest files first, so they are the ones deleted
                val fileComparator: (File, File) -> Int = { file1, file2 ->
                    file1.lastModified().compareTo(file2.lastModified())
                }
                Arrays.sort(logFiles, fileComparator)
                try {
                    for (i in 0 until (logFiles.size - MAX_LOGS_COUNT)) {
                        if (logFiles[i].exists()) {
                            logFiles[i].delete()
                        }
                    }
                } catch (e: Exception) {
                    //try/catch用于防护文件访问异常不能导致crash
                }
            }
            // the continuation may already be cancelled or resumed
            if (continuation.isActive) {
                try {
                    continuation.resume(Unit)
                } catch (e: IllegalStateException) {
                }
            }
        }
    }

    @JacocoExcludeGenerated
    private suspend fun writeLogToFile(msg: String) {
        val currentLogFile = getLogFile()
        // Comparing names detects a new day; the TextFile is recreated only then, so later writes
        // on the same day reuse it.
        if (logFile.name != currentLogFile.name) {
            logFile = currentLogFile
            cryptoTextFile = TextFileFactory.createTextFile(currentLogFile, true)
        }
        val sb = StringBuilder()
        // The header is written only when neither the TextFile nor the plain file exists yet, that
        // is, on the first write to a new day's file.
        if (!cryptoTextFile.exists() && !logFile.exists()) {
            buildSystemInfo().forEach { (key, value) ->
                sb.append("$key: $value\n")
            }
        }
        sb.append(msg + "\n")
        cryptoTextFile.writeTextAsync(sb.toString(), false)
    }

    /**
     * mapOf keeps insertion order, so the header lines follow this order; every value is read
     * fresh on each call.
     */
    fun buildSystemInfo(): Map<String, String> {
        val locale = LocaleUtils.getLocale()
        return mapOf(
            "MSDK version" to MSDK.versionName,
            "Environment" to MSDK.configs.environment.name.wordCase(),
            "OS" to "Android ${BuildEnv.Version.releaseName} (API ${BuildEnv.Version.sdkInt})",
            "Legacy Device Id" to DeviceIdManager.getLegacyDeviceId().toString(),
            "Device" to DeviceFingerprint.deviceName,
            "Brand" to DeviceFingerprint.brandName,
            "Lang" to locale.displayLanguage,
            "Locale" to LocaleUtils.convertToString(LocaleUtils.getLocale()),
            "Country" to locale.displayCountry,
            "Network" to NetworkUtils.getNetworkName(),
            "Free Memory" to DeviceUtils.getFreeMemoryDisplay(),
            "Free Disk Space" to DeviceUtils.freeDiskSpaceDisplay
        )
    }

    @JacocoExcludeGenerated
    fun logToFile(tag: String, log: LogMessage) {
        // Fire-and-forget: the caller returns at once and gets no write errors back, while the
        // mutex allows only one write-and-prune pass at a time.
        GlobalScope.launch(MSDKDispatchers.IO) {
            locker.withLock {
                getLogDir().let { logDirPath ->
                    val logDir = File(logDirPath)
                    if (!logDir.exists()) {
                        logDir.mkdirs()
                    }
                    // Line layout is "<timestamp> <tag> <severity> <message>"; any header lines go
                    // before it in the same write.
                    writeLogToFile("${tagTimeFormat.format(System.currentTimeMillis())} $tag ${log.severity} ${log.message}")
                    clearExpiredLogFile(logDir)
                }
            }
        }
    }

    fun getLogFiles(): List<File> {
        val logDirPath = getLogDir()
        // walk also descends into subdirectories and yields the directory itself; the filter keeps
        // entries whose non-empty extension occurs in ".log", such as "log".
        return walkLogFiles(logDirPath).filter {
            it.extension.let { ext -> ext.isNotEmpty() && LOG_FILE_EXTENSION.contains(ext) }
        }.toList()
    }
}
