/*
 * Reads device facts (free disk and memory, CPU count, heap limit, tablet screen size), formats
 * some of them for display, and copies text to the clipboard with a toast. Disk and memory figures
 * are read fresh on each call. Each display helper takes one StatFs or MemoryInfo snapshot and
 * passes it to both the absolute and the percent helper, so the two numbers describe the same
 * moment.
 */
package com.ixtefen.sdk.android.utils

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.widget.Toast
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object DeviceUtils {

    private val diskSpaceStat: StatFs
        get() = StatFs(Environment.getDataDirectory().path)

    private fun getFreeDiskSpace(stat: StatFs): Long =
        stat.run { availableBlocksLong * blockSizeLong }

    /**
     * Gives the percent of blocks still available: for example, 250 of 1000 blocks gives 25.0.
     */
    private fun getFreeDiskSpacePercent(stat: StatFs): Float =
        stat.run { availableBlocksLong.toFloat() / blockCountLong * 100f }

    private fun getFreeMemory(memoryInfo: ActivityManager.MemoryInfo = getMemoryInfo()) =
        memoryInfo.availMem

    private fun getFreeMemoryPercent(memoryInfo: ActivityManager.MemoryInfo = getMemoryInfo()) =
        memoryInfo.run { availMem.toFloat() / totalMem * 100f }

    private fun getMemoryInfo(): ActivityManager.MemoryInfo =
        ActivityManager.MemoryInfo().also {
            (MSDK.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }

    fun copyTextToClipboard(label: String, content: CharSequence) {
        val context = MSDK.application
        val clip = ClipData.newPlainText(label, content)
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // On success the plain copied message is shown. If setPrimaryClip throws, the failure
        // message is shown with the exception text, or with an empty string when the exception has
        // no message.
        val text = runCatching {
            clipboardManager.setPrimaryClip(clip)
        }.fold({
            context.getString(R.string.copy_to_clipboard)
        }, {
            context.getString(R.string.copy_to_clipboard_failed, it.message ?: "")
        })
        // The toast is posted to the main dispatcher. With immediate, it runs inline when the
        // caller is already on the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    @get:JacocoExcludeGenerated
    val cpuCount
        get() = Runtime.getRuntime().availableProcessors()

    val freeDiskSpaceDisplay: String
        get() {
            val stat = diskSpaceStat
            val size = Formatter.formatShortFileSize(MSDK.application, getFreeDiskSpace(stat))
            // Rendered as the short file size followed by the percent with two decimals in
            // parentheses, using the decimal separator of the LocaleUtils locale.
            return "$size (${"%.2f".format(LocaleUtils.getLocale(), getFreeDiskSpacePercent(stat))}%)"
        }

    fun getFreeMemoryDisplay(): String {
        val memoryInfo = getMemoryInfo()
        val size = Formatter.formatShortFileSize(MSDK.application, getFreeMemory(memoryInfo))
        return "$size (${"%.2f".format(LocaleUtils.getLocale(), getFreeMemoryPercent(memoryInfo))}%)"
    }

    /**
     * Maximum heap in KiB: the byte count divided by 1024, then narrowed to Int.
     */
    @get:JacocoExcludeGenerated
    val maxMemory
        get() = (Runtime.getRuntime().maxMemory() / 1024).toInt()

    // large or xlarge screen layouts count as tablets
    val isTablet
        get() = MSDK.application.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
