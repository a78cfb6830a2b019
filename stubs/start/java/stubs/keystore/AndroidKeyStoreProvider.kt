/*
 * install() must run before any lookup of "AndroidKeyStore"; the key store and the key generator
 * share one key map, so a generated key can be read by its alias at once.
 */
package stubs.keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the device's "AndroidKeyStore", which Robolectric lacks: a JCA provider whose
 * key store keeps AES keys in memory for the life of the process, and whose AES key generator
 * stores each key under the alias of its KeyGenParameterSpec. The keys are plain key material,
 * so the JVM's own ciphers use them.
 */
object AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in of the Android key store") {

    private val secretKeys = ConcurrentHashMap<String, SecretKey>()

    init {
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", MemoryKeyStore::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = MemoryKeyStore()
        })
        putService(object : Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = AesKeyGenerator()
        })
    }

    /** Installs the provider once per process. */
    fun install() {
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    private class MemoryKeyStore : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = secretKeys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = if (secretKeys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            secretKeys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            secretKeys[alias] = SecretKeySpec(key, "AES")
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            secretKeys.remove(alias)
        }
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(secretKeys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = secretKeys.containsKey(alias)
        override fun engineSize(): Int = secretKeys.size
        override fun engineIsKeyEntry(alias: String): Boolean = secretKeys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    private class AesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom) {
            this.random = random
        }

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only the spec's alias and key size are used; unlike the device key store, which ties
            // a key to the purposes, block modes and paddings of its spec and refuses other uses,
            // these keys work with any cipher.
            spec = params as KeyGenParameterSpec
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialized" }
            val size = if (spec.keySize > 0) spec.keySize else 256
            val key = SecretKeySpec(ByteArray(size / 8).also(random::nextBytes), "AES")
            secretKeys[spec.keystoreAlias] = key
            return key
        }
    }
}
