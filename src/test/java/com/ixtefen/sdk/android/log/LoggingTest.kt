/*
 * Checks the SDK's logging in two paths. With debug on, Logger writes to a daily file under the
 * SDK's cache directory, encrypted and with tokens masked. When the server lists the current uid,
 * GopLogger uploads the lines in reports. Both tests wait on the main looper, the upload test for
 * up to 75 seconds, because writing and uploading happen after the Logger call returns.
 */
package com.ixtefen.sdk.android.log

import host.AndroidHost
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.security.CryptoTextFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    @Before
    fun boot() {
        AndroidHost.start()
    }

    @Test
    fun debugLogsGoToTheDaysEncryptedFile() {
        val logs = File(MSDK.application.getMSDKCacheDir(), "logs")
        // This line is logged before debug is enabled, so it must not reach the file.
        Logger.i("not kept without debug")
        MSDK.configs = MSDK.configs.newBuilder().setDebugEnable(true).build()
        Logger.i("access_token=abc123 kept")
        Logger.i("token=aa.bb.cc kept")
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val file = File(logs, "${day}_crypto.log")
        AndroidHost.idleUntil { file.exists() && file.length() > 0 }
        // The file can exist before all the lines are in it, so the test waits a little longer
        // before reading.
        Thread.sleep(200)
        // CryptoTextFile decrypts the whole file, which also holds a line naming the SDK version.
        val text = runBlocking { CryptoTextFile(file).readTextAsync() }
        assertTrue(text, text.contains("MSDK version: ${MSDK.versionName}"))
        // Production hides tokens
        assertTrue(text, text.contains("access_token=****** kept"))
        assertTrue(text, text.contains(" token=****** kept"))
        assertFalse(text.contains("not kept"))
        // Read as raw bytes, the file contains none of the logged text in plain form.
        assertFalse(file.readText(Charsets.ISO_8859_1).contains("kept"))
    }

    @Test
    fun logsGoUpWhenTheServerAsksForThem() {
        GopLogger.setParametersProvider(object : GopLogger.ParametersProvider {
            override val uid: ULong = 4242u
        })
        // The uid the provider reports is the one the server is told to request logs from.
        AndroidHost.server.logRequiredUids += "4242"
        Logger.w("something to upload")
        // The minute's lines go up when the minute ends
        AndroidHost.idleUntil(75_000) { AndroidHost.server.logReports.any { it["log"].orEmpty().contains("something to upload") } }
        val report = AndroidHost.server.logReports.first { it["log"].orEmpty().contains("something to upload") }
        // The report carries the app id 100, and the server's answer switched GopLogger's config
        // on.
        assertEquals("100", report["app_id"])
        assertTrue(GopLogger.config!!.enable)
    }
}
