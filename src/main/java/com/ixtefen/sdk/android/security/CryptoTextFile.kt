/*
 * Stores text for one path in a file encrypted with androidx EncryptedFile, under a master key
 * alias from the Android keystore. A plain source such as "log.txt" maps to a sibling
 * "log_crypto.txt". On the first read or append, existing plain text is moved into the encrypted
 * file and the plain file is deleted. The async read and write run on the IO dispatcher and hold
 * one per-instance mutex. Appending decrypts the old content into a temporary encrypted copy and
 * writes it back ahead of the new text.
 */
package com.ixtefen.sdk.android.security

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.security.GeneralSecurityException
import kotlin.text.Charsets
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CryptoTextFile(
    private val sourceFile: File
) : TextFile {

    /**
     * A name already ending in "_crypto" is used as is. Otherwise "log.txt" becomes
     * "log_crypto.txt" beside it, and "notes" with no extension becomes "notes_crypto.".
     */
    private val actualFile: File = if (!isCrypto(sourceFile)) {
        File(
            sourceFile.parent, "${sourceFile.nameWithoutExtension}_crypto.${sourceFile.extension}"
        )
    } else {
        sourceFile
    }

    /**
     * Looked up or created only on first use, so constructing the object touches no keys.
     */
    private val masterKeyAlias: String by lazy {
        MasterKeys.getOrCreate(
            MasterKeys.AES256_GCM_SPEC
        )
    }

    /**
     * A file named like "log_crypto.txt" already holds the encrypted text.
     */
    private fun isCrypto(file: File): Boolean = file.nameWithoutExtension.endsWith("_crypto")

    /**
     * Per instance, so two objects over the same path are not serialized against each other.
     */
    private val locker = Mutex()

    /**
     * Returns a writer whose text replaces or follows the stored content, or null when the parent
     * directory can't be made or any step fails. The caller must close it, which completes the
     * encrypted stream.
     */
    @JacocoExcludeGenerated
    private suspend fun bufferedWriter(overwrite: Boolean): BufferedWriter? {
        val actual = actualFile
        val parentDir = actual.parentFile

        // mkdir creates only one missing level, so a deeper missing path returns null here.
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdir()) {
            return null
        }
        return try {
            if (overwrite) {
                // Both files are removed first, since EncryptedFile opens output only for a file
                // that does not yet exist.
                sourceFile.delete()
                delete()
                // Force write directly to actual file
                val encryptedFile = buildEncryptedFile(actual)
                BufferedWriter(
                    OutputStreamWriter(encryptedFile.openFileOutput(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE
                )
            } else {
                val encryptedFile = buildEncryptedFile(actual)
                // Plain text is moved in first, so appending to an unmigrated file keeps the old
                // lines.
                migrateIfNeeded(encryptedFile)
                if (!actual.exists()) {
                    BufferedWriter(
                        OutputStreamWriter(encryptedFile.openFileOutput(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE
                    )
                } else {
                    // Move the existing content aside, then copy it back so new text is appended
                    val tempFile = File(actual.parent, "${actual.nameWithoutExtension}_copy")
                    // The old content is re-encrypted into the temp file and actual is deleted,
                    // which frees the name for the new output stream.
                    if (renameTo(actual, tempFile)) {
                        val writer =
                            BufferedWriter(
                                OutputStreamWriter(encryptedFile.openFileOutput(), Charsets.UTF_8),
                                DEFAULT_BUFFER_SIZE
                            )
                        try {
                            val reader =
                                BufferedReader(
                                    InputStreamReader(
                                        buildEncryptedFile(
                                            tempFile
                                        ).openFileInput(), Charsets.UTF_8
                                    ), DEFAULT_BUFFER_SIZE
                                )
                            // Each old line is rewritten with a line separator after it, so stored
                            // "a" followed by a write of "b" yields "a", newline, "b".
                            reader.forEachLine {
                                writer.write(it)
                                writer.newLine()
                            }
                        } catch (e: Exception) {
                            // On a failed copy the old content is restored from the temp file and
                            // the error is rethrown, so the outer catch returns null.
                            try {
                                writer.close()
                            } catch (ignore: Exception) {
                            }
                            renameTo(tempFile, actual)
                            throw e
                        }
                        tempFile.delete()
                        writer
                    } else {
                        // The move aside failed, so actual is untouched and no writer is opened.
                        tempFile.delete()
                        return null
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    @JacocoExcludeGenerated
    @Throws(GeneralSecurityException::class, IOException::class)
    private fun buildEncryptedFile(file: File): EncryptedFile {
        return EncryptedFile.Builder(
            file, MSDK.application,
            masterKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()
    }

    /**
     * Returns false if src is missing or any step fails. The target is deleted first so its
     * encrypted output can be opened.
     */
    @JacocoExcludeGenerated
    private suspend fun copyTo(src: File, target: File): Boolean {
        return try {
            if (!src.exists()) return false
            target.delete()
            val srcFile = buildEncryptedFile(src)
            val dstFile = buildEncryptedFile(target)
            copyTo(srcFile, dstFile)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Acts only for a plain-named source that exists while the encrypted file does not. On any
     * failure the partial encrypted file is deleted and the error rethrown, so callers see full
     * migration or none.
     */
    private suspend fun migrateIfNeeded(encryptedFile: EncryptedFile) {
        try {
            if (isCrypto(sourceFile)) return
            if (!sourceFile.exists() || exists()) return
            val source = BufferedReader(
                InputStreamReader(
                    FileInputStream(sourceFile), Charsets.UTF_8
                ), DEFAULT_BUFFER_SIZE
            )
            val sink = BufferedWriter(
                OutputStreamWriter(encryptedFile.openFileOutput(), Charsets.UTF_8),
                DEFAULT_BUFFER_SIZE
            )
            if (copyTo(source, sink)) {
                sourceFile.delete()
            } else {
                throw IOException("Migration copy failed")
            }
        } catch (e: Exception) {
            actualFile.delete()
            throw e
        }
    }

    /**
     * Rename done as a decrypt-and-re-encrypt copy. The source is deleted only after a successful
     * copy, and a failed delete is ignored.
     */
    @JacocoExcludeGenerated
    private suspend fun renameTo(src: File, dest: File): Boolean {
        val success = copyTo(src, dest)
        try {
            if (success) src.delete()
        } catch (ignore: Exception) {
        }
        return success
    }

    /**
     * Null when neither file exists or opening fails; otherwise migration runs first so the reader
     * sees moved-in plain text.
     */
    suspend fun bufferedReader(): BufferedReader? {
        return try {
            if (!exists() && !sourceFile.exists()) return null
            val encryptedFile = buildEncryptedFile(actualFile)
            // Migrate
            migrateIfNeeded(encryptedFile)
            BufferedReader(
                InputStreamReader(encryptedFile.openFileInput(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Removes only the encrypted file; an unmigrated plain file stays.
     */
    @Throws(SecurityException::class, IOException::class)
    override fun delete(): Boolean {
        return actualFile.delete()
    }

    /**
     * Checks only the encrypted file, so an unmigrated plain file counts as absent.
     */
    @Throws(SecurityException::class)
    override fun exists(): Boolean {
        return actualFile.exists()
    }

    /**
     * Loads the whole decrypted text into memory. A missing file or a read Exception gives "", but
     * an OutOfMemoryError is not an Exception and passes through.
     */
    @Throws(OutOfMemoryError::class)
    override suspend fun readTextAsync(): String = withContext(MSDKDispatchers.IO) {
        locker.withLock {
            bufferedReader()?.use { reader ->
                try {
                    return@withLock reader.readText()
                } catch (e: Exception) {
                    return@withLock null
                }
            }
        }
    } ?: ""

    /**
     * True only when a writer was obtained and both the write and its close succeeded. A null
     * writer makes the lock block yield null, which becomes false.
     */
    override suspend fun writeTextAsync(text: String, overwrite: Boolean): Boolean =
        withContext(MSDKDispatchers.IO) {
            locker.withLock {
                try {
                    bufferedWriter(overwrite)
                        ?.use { writer ->
                            writer.write(text)
                            return@withLock true
                        }
                } catch (e: Throwable) {
                    return@withLock false
                }
            }
        } ?: false

    @JacocoExcludeGenerated
    private suspend fun copyTo(src: EncryptedFile, dest: EncryptedFile): Boolean {
        return try {
            val reader = BufferedReader(InputStreamReader(src.openFileInput(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
            val writer = BufferedWriter(OutputStreamWriter(dest.openFileOutput(), Charsets.UTF_8), DEFAULT_BUFFER_SIZE)
            copyTo(reader, writer)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The use block closes the writer, ending the encrypted stream, and a newline follows every
     * line including the last.
     */
    @JacocoExcludeGenerated
    private suspend fun copyTo(reader: BufferedReader, writer: BufferedWriter): Boolean = withContext(MSDKDispatchers.IO) {
        try {
            writer.use {
                reader.forEachLine {
                    writer.write(it)
                    writer.newLine()
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
