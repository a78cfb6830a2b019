/*
 * Provides a SharedPreferences that, when the platform version check passes, is backed by an
 * AndroidX EncryptedSharedPreferences file named after the given file plus a suffix, and otherwise
 * is the plain preferences file. getSharedPreferences builds the encrypted store, wraps it in a
 * dynamic proxy, copies any plain entries into it and clears the plain file. The proxies for the
 * preferences and their editors catch exceptions from calls, wipe the encrypted file and master
 * key entry, and then either return a default or retry on a fresh store. If setup itself throws,
 * the encrypted data is wiped and the plain preferences are returned.
 */
package com.ixtefen.sdk.android.security

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.security.KeyStore

/**
 * From Android SDK 23, implement encrypted SharedPreference by default if possible
 */
class CryptoSharedPreference(
    private val context: Context,
    fileName: String,
) {
    /**
     * The encrypted store lives in its own file, so the plain file under fileName stays usable as
     * migration source and fallback; for example "prefs" gives "prefs_crypto".
     */
    private val encryptedFileName = fileName + FILE_NAME_SUFFIX
    /**
     * Opened at construction time; getSharedPreferences returns it when encryption is skipped or
     * fails.
     */
    private val normalSp: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * @return the result of crypto
     */
    private fun createEncryptedSharedPref(): SharedPreferences {
        // Builds or reuses the keystore-backed master key with AES256-GCM; this is the entry
        // deleteMasterKeyEntry removes during recovery.
        val masterKey =
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

        // Keys use deterministic AES256-SIV so lookups by name still work; values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            context.applicationContext,
            encryptedFileName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * create a crypto sharedPref, and return the wrapper of it to catch the exception during SharedPref.read()
     */
    private fun createSafeEncryptedSharedPref() = safeDelegate(createEncryptedSharedPref())

    /**
     * Clears the entries through a plain handle on the same file, deletes the file, then removes
     * the master key, so the next createEncryptedSharedPref starts with an empty file and a new
     * key.
     */
    @JacocoExcludeGenerated
    private fun deleteEncryptedSharedPref() {
        val defaultCryptoSp = context.getSharedPreferences(encryptedFileName, Context.MODE_PRIVATE)
        defaultCryptoSp.edit { clear() }

        if (BuildEnv.Version.isAndroid7orAbove()) {
            context.deleteSharedPreferences(encryptedFileName)
        } else {
            // Before Android 7 there is no deleteSharedPreferences, so the XML path under the app
            // data directory is built by hand.
            @Suppress("DEPRECATION")
            File(context.filesDir.parent + "/shared_prefs/${encryptedFileName}.xml").run {
                if (exists()) delete()
            }
        }
        deleteMasterKeyEntry()
    }

    /**
     * Removes the master key entry from the Android KeyStore
     */
    @JacocoExcludeGenerated
    private fun deleteMasterKeyEntry() {
        // Exceptions are swallowed because this runs inside recovery paths that must not throw
        // again.
        try {
            KeyStore.getInstance("AndroidKeyStore").apply {
                // The AndroidKeyStore must be loaded with null before its entries can be accessed.
                load(null)
                deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     *  When the prefContent migrated from normalPref to cryptoPref, it will** override** the
     * content in cryptoPref if they have the same key
     */
    private fun migrateIfNeeded(cryptoSp: SharedPreferences) {
        val dataMap = normalSp.all
        // Once a migration has succeeded, the plain file has been cleared below, so later calls
        // find it empty and return here.
        if (dataMap.isEmpty()) return

        cryptoSp.edit {
            dataMap.entries.forEach {
                // Each value is written with the put method matching its runtime type; a value of
                // any other type is skipped.
                when (val value = it.value) {
                    is Int -> putInt(it.key, value)
                    is Boolean -> putBoolean(it.key, value)
                    is String -> putString(it.key, value)
                    is Float -> putFloat(it.key, value)
                    is Long -> putLong(it.key, value)
                    is Set<*> -> @Suppress("UNCHECKED_CAST") putStringSet(it.key, value as Set<String>)
                    null -> putString(it.key, null)
                }
            }
        }
        // Runs only after the encrypted edit has been applied, so the plain copy is removed once
        // the data has been handed over.
        normalSp.edit {
            clear()
        }
    }

    /**
     * To catch everything, include `SharedPreference.edit` and `SharedPreference.read`
     * @param sharedPreferences The sharedPreference you want to protect
     */
    private fun safeDelegate(sharedPreferences: SharedPreferences): SharedPreferences {
        val handler =
            InvocationHandler { _, method, args ->
                try {
                    // args is null for methods with no parameters, such as getAll, so an empty
                    // array is passed instead.
                    return@InvocationHandler method.invoke(sharedPreferences, *(args ?: arrayOf()))
                } catch (originalException: Exception) {
                    // Wipe out the encrypted preference file and its master key entry, then fall back to a default value
                    deleteEncryptedSharedPref()
                    // The fallback is chosen by return type; for typed getters the second argument
                    // is the caller's default, so a failing getInt("count", 5) returns 5. contains
                    // has no second argument and yields false.
                    return@InvocationHandler when (method.returnType) {
                        Boolean::class.javaPrimitiveType -> {
                            (args?.getOrNull(1) as? Boolean) ?: false
                        }
                        Long::class.javaPrimitiveType -> {
                            (args?.getOrNull(1) as? Long) ?: 0L
                        }
                        Int::class.javaPrimitiveType -> {
                            (args?.getOrNull(1) as? Int) ?: 0
                        }
                        Float::class.javaPrimitiveType -> {
                            (args?.getOrNull(1) as? Float) ?: 0F
                        }
                        String::class.java -> {
                            // The caller's default is returned, and that default may be null.
                            args?.getOrNull(1) as? String
                        }
                        Map::class.java -> {
                            emptyMap<Any, Any>()
                        }
                        // edit() is retried on the same instance, and its editor is wrapped so
                        // editor calls get the same recovery.
                        SharedPreferences.Editor::class.java -> {
                            safeEditorDelegate(sharedPreferences.edit())
                        }
                        else -> {
                            // Methods returning anything else, including getStringSet and void
                            // listener methods, yield null.
                            null
                        }
                    }
                }
            }

        return Proxy.newProxyInstance(
            SharedPreferences::class.java.classLoader,
            arrayOf(SharedPreferences::class.java),
            handler,
        ) as SharedPreferences
    }

    private fun safeEditorDelegate(editor: SharedPreferences.Editor): SharedPreferences.Editor {
        // current is shared by every call on this proxy, so after a swap later puts and apply go
        // to the new editor; puts made on the old editor are not carried over.
        var current = editor
        val handler =
            InvocationHandler { _, method, args ->
                try {
                    return@InvocationHandler method.invoke(current, *(args ?: arrayOf()))
                } catch (ex: Exception) {
                    deleteEncryptedSharedPref()
                    var newEditor: SharedPreferences.Editor? = null
                    try {
                        // After the wipe, a new encrypted store and key are created, and the
                        // failed call is replayed once on the new editor.
                        newEditor = createEncryptedSharedPref().edit()
                        current = newEditor
                        return@InvocationHandler method.invoke(newEditor, *(args ?: arrayOf()))
                    } catch (ignore: Exception) {
                        // If the replay also fails, editor-returning calls get an editor back so
                        // that call chains keep going, commit reports false, and other calls
                        // return null.
                        return@InvocationHandler when (method.returnType) {
                            SharedPreferences.Editor::class.java -> newEditor ?: editor
                            Boolean::class.javaPrimitiveType -> false
                            else -> null
                        }
                    }
                }
            }

        return Proxy.newProxyInstance(
            SharedPreferences.Editor::class.java.classLoader,
            arrayOf(SharedPreferences.Editor::class.java),
            handler,
        ) as SharedPreferences.Editor
    }

    /**
     * Creates the encrypted preference, migrates the normal data into it and returns it.
     * If API < 23 or the encrypted one fails, the normal one will be used
     */
    @Synchronized
    fun getSharedPreferences(): SharedPreferences {
        // The method is synchronized so concurrent callers do not create, migrate or wipe the
        // encrypted file at the same time.
        if (BuildEnv.Version.isAndroid6orAbove()) {
            try {
                // Exceptions from key creation, opening the file or migration all land in the
                // catch below.
                return createSafeEncryptedSharedPref().also { cryptoPref ->
                    migrateIfNeeded(cryptoPref)
                }
            } catch (ex: Exception) {
                // Wiping here lets the next call retry from a fresh file and key instead of
                // hitting the same broken state again.
                deleteEncryptedSharedPref()
            }
        }

        // If the SDK version is < 6.0 or cryptoSP failed, it will go here.
        return normalSp
    }

    companion object {
        private const val FILE_NAME_SUFFIX = "_crypto"
    }
}
