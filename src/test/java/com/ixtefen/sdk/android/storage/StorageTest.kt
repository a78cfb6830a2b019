/*
 * Tests both storage backends on a Robolectric host, checking that data round-trips and that the
 * plaintext never reaches disk. SharedPrefStorage is used synchronously by name. PersistentStorage
 * answers through callbacks, which the await helper waits for by idling the host. A Parser
 * converts between the stored map and key=value lines.
 */
package com.ixtefen.sdk.android.storage

import host.AndroidHost
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import java.io.File
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private lateinit var app: android.app.Application

    @Before
    fun boot() {
        app = AndroidHost.start()
    }

    @Test
    fun sharedPrefStorageIsEncrypted() {
        val storage = SharedPrefStorage("test_storage")
        storage.write(mapOf("uid" to "12345", "name" to "player"))
        // A second instance with the same name reads the value, so the data lives in the backing
        // prefs file, not in the object.
        assertEquals("12345", SharedPrefStorage("test_storage").read("uid"))
        storage.delete("uid")
        assertEquals(mapOf("name" to "player"), storage.read())
        // Only one prefs file with this prefix exists, and it carries the _crypto suffix.
        val files = File(app.dataDir, "shared_prefs").listFiles()!!.filter { it.name.startsWith("test_storage") }
        assertEquals(listOf("test_storage_crypto.xml"), files.map { it.name })
        assertFalse(files.single().readText().contains("player"))
        storage.clear()
        // After clear, reading a missing key gives an empty string rather than null.
        assertEquals("", storage.read("name"))
    }

    /**
     * No activity is given, and the wait is an idle loop on the host until the callback marks
     * itself done.
     */
    private fun <T> await(call: (com.ixtefen.sdk.android.Callback<T>) -> Unit) = AndroidHost.await(null, { AndroidHost.idleUntil(done = it) }, call)

    @Test
    fun persistentStorageWritesAnEncryptedFile() {
        val file = File(app.filesDir, "backup.txt")
        val parser = object : PersistentStorage.Parser {
            // deserialize writes the map as key=value lines, and serialize parses them back.
            // Parsing splits at the first '=', so "a=b=c" becomes key "a" with value "b=c".
            override fun deserialize(data: Map<String, String>) = data.entries.joinToString("\n") { "${it.key}=${it.value}" }
            override fun serialize(content: String) = content.lines().filter { it.isNotBlank() }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
        }
        val storage = PersistentStorage(GlobalScope, parser, file, requiresEncryption = true)
        // Reading before any write fails with FILE_NOT_FOUND.
        assertEquals(CommonError.FILE_NOT_FOUND, (await<Map<String, String>> { storage.read(it) } as Result.Failure).error)
        assertTrue(await<String> { storage.write(mapOf("uid" to "1", "password" to "secret"), it) }.isSuccess())
        assertEquals(Result.Success("secret"), await<String> { storage.read("password", it) })
        // With encryption on, the data is written to a _crypto file beside the requested name.
        val encrypted = File(app.filesDir, "backup_crypto.txt")
        assertTrue(encrypted.exists())
        // The file is read as ISO_8859_1 so that every byte decodes, and the plaintext must not
        // appear in it.
        assertFalse(encrypted.readText(Charsets.ISO_8859_1).contains("secret"))
        storage.delete("uid")
        // delete takes no callback, so the test polls reads until the map has lost "uid".
        AndroidHost.idleUntil { (await<Map<String, String>> { storage.read(it) } as Result.Success).data == mapOf("password" to "secret") }
    }
}
