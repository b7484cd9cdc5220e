/*
 * Stand-in for the device's "AndroidKeyStore" (Robolectric has none). Its KeyPairGenerator "RSA"
 * takes the alias and key size from the KeyGenParameterSpec, makes a real RSA pair with the JDK and
 * keeps it under that alias for the process; its KeyStore answers for those pairs. Tests and the
 * start register it with install(), as the device has it.
 */
package devicekeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "AndroidKeyStore stand-in") {
    init {
        put("KeyStore.$NAME", AndroidKeyStoreSpi::class.java.name)
        put("KeyPairGenerator.RSA", AndroidKeyPairGeneratorSpi::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private val pairs = ConcurrentHashMap<String, KeyPair>()

        fun install() {
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    /**
     * Carries a stored pair's public key; it is signed by nobody.
     */
    class PairCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getPublicKey() = key
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = throw UnsupportedOperationException("not signed")
        override fun verify(key: PublicKey, sigProvider: String) = verify(key)
        override fun toString() = "PairCertificate($key)"
    }

    class AndroidKeyPairGeneratorSpi : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("a KeyGenParameterSpec names the alias")

        /**
         * Ignores the spec's purposes, digests and paddings and makes a plain JDK pair whose
         * private key can be exported. The Android keystore enforces those authorizations and
         * keeps private key material inside, so getEncoded gives null there.
         */
        override fun generateKeyPair(): KeyPair {
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            generator.initialize(spec.keySize)
            return generator.generateKeyPair().also { pairs[spec.keystoreAlias] = it }
        }
    }

    class AndroidKeyStoreSpi : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String) = pairs.containsKey(alias)
        override fun engineGetCertificate(alias: String): Certificate? =
            pairs[alias]?.let { PairCertificate(it.public) }
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?) =
            pairs[alias]?.let { KeyStore.PrivateKeyEntry(it.private, arrayOf(PairCertificate(it.public))) }
        override fun engineDeleteEntry(alias: String) {
            pairs.remove(alias)
        }

        private fun unsupported(): Nothing = throw UnsupportedOperationException("not in the stand-in")
        /**
         * Throws in this stub, whereas the Android keystore's getKey returns the private key for a
         * stored alias.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key = unsupported()
        override fun engineGetCertificateChain(alias: String): Array<Certificate> = unsupported()
        override fun engineGetCreationDate(alias: String): Date = unsupported()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        /**
         * Throws here, whereas the Android keystore lists its aliases.
         */
        override fun engineAliases(): Enumeration<String> = unsupported()
        override fun engineSize(): Int = unsupported()
        override fun engineIsKeyEntry(alias: String): Boolean = unsupported()
        override fun engineIsCertificateEntry(alias: String): Boolean = unsupported()
        override fun engineGetCertificateAlias(cert: Certificate): String = unsupported()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
    }
}
