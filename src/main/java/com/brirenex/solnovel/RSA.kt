/*
 * Keeps one RSA key pair in the Android key store under a fixed alias: generateKeys creates it,
 * and the other functions fetch the private key or certificate by that alias to decrypt, sign,
 * verify or export the public key. Ciphertexts, signatures and exported keys are passed as Base64
 * text. The *Sync functions do the blocking work directly, the listener-based functions hand work
 * to AsyncTask classes, and the RSAInterface methods delegate to the companion. generateKeys has
 * to run before lookups can find a key.
 */
package com.brirenex.solnovel

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.solnovel.domain.RSAInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.cert.Certificate
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

class RSA : RSAInterface {

    override fun decryptSync(encryptedMessage: String, keyPvt: Key): String {
        return Companion.decryptSync(encryptedMessage, keyPvt)
    }

    override fun signatureSync(message: String, keyPvt: PrivateKey): String {
        return Companion.signatureSync(message, keyPvt)
    }

    override fun getPrivateKey(): PrivateKey? {
        return Companion.getPrivateKey()
    }

    override fun getStrippedPublicKeyBase64(): String? {
        return Companion.getStrippedPublicKeyBase64()
    }

    override fun deleteKeys() {
        deleteEntryFromKeyStore(KEY_ALIAS)
    }

    companion object {
        /**
         * Every lookup, generation and deletion uses this alias, so a new value leaves keys under
         * the old one unreachable and getPrivateKey returns null until generateKeys runs again.
         */
        val KEY_ALIAS = "SOLNOVEL_RSA_KEYS3"
        val AndroidKeyStore = "AndroidKeyStore"
        /**
         * Must match the ECB block mode and PKCS#1 encryption padding authorized in generateKeys,
         * or cipher.init with the key-store key is rejected.
         */
        val transformation = "RSA/ECB/PKCS1Padding"

        @Deprecated("do not use AsyncTask!", ReplaceWith("RSA().generateKeys()"))
        fun generateKeys(callback: OnRSAKeysGeneratorListener) {
            GenerateRSAKeysTask(callback).execute()
        }

        fun encrypt(message: String, key: Key, callback: OnEncryptListener) {
            EncryptTask(message, key, callback).execute()
        }

        fun decrypt(data: String, key: Key, callback: OnDecryptListener) {
            DecryptTask(data, key, callback).execute()
        }

        /**
         * SignatureTask runs the same steps as signatureSync in the background and reports through
         * the listener.
         */
        fun signature(message: String, key: PrivateKey, callback: OnSignatureListener) {
            SignatureTask(message, key, callback).execute()
        }

        fun verifySignature(
            alias: String,
            signature: String,
            originalString: String,
            callback: OnVerifySignatureListener
        ) {
            SignatureVerificationTask(alias, signature, originalString, callback).execute()
        }

        fun encryptSync(message: String, key: Key): String {
            val cipher: Cipher = Cipher.getInstance(transformation)
            cipher.provider.name
            cipher.init(Cipher.ENCRYPT_MODE, key)
            // With PKCS#1 v1.5 padding and a 2048-bit key the plaintext can be at most 245 bytes
            // (256 minus 11), so longer UTF-8 input makes doFinal throw.
            val bytes: ByteArray = message.toByteArray()
            val encryptedBytes: ByteArray = cipher.doFinal(bytes)
            // The DEFAULT flag wraps the output at 76 characters and ends it with a newline.
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        }

        fun decryptSync(encryptedMessage: String, keyPvt: Key): String {
            val c: Cipher = Cipher.getInstance(transformation)
            c.init(Cipher.DECRYPT_MODE, keyPvt)
            val decodedValue: ByteArray = Base64.decode(encryptedMessage, Base64.DEFAULT)
            val decryptedVal: ByteArray = c.doFinal(decodedValue)
            // String(bytes) decodes as UTF-8, the same charset toByteArray used in encryptSync.
            return String(decryptedVal)
        }

        fun signatureSync(message: String, keyPvt: PrivateKey): String {
            val messageBytes: ByteArray = message.toByteArray()
            // SHA256withRSA matches the SHA-256 digest and PKCS#1 signature padding the key is
            // generated with.
            val signature: Signature = Signature.getInstance("SHA256withRSA")
            signature.initSign(keyPvt)
            signature.update(messageBytes)
            val signed: ByteArray = signature.sign()
            return Base64.encodeToString(signed, Base64.DEFAULT)
        }

        fun signatureVerificationSync(alias: String, signature: String, originalString: String, callback: OnVerifySignatureListener): Boolean {
            val inputData: ByteArray = originalString.toByteArray()
            // A signature that is not valid Base64 throws here, before the key store is opened.
            val signatureBytes: ByteArray = fromBase64(signature)

            val ks: KeyStore = getKeyStore()!!
            ks.load(null)

            val keyEntry: KeyStore.Entry? = ks.getEntry(alias, null)

            // No entry, or an entry of another kind, yields false instead of throwing.
            if (keyEntry !is KeyStore.PrivateKeyEntry) {
                return false
            }

            val s: Signature = Signature.getInstance("SHA256withRSA")
            // Verifies with the public key in the certificate stored beside the private key, so
            // only signatures made with this alias's private key pass.
            s.initVerify(keyEntry.certificate)
            s.update(inputData)
            return s.verify(signatureBytes)
        }

        fun getPublicKeyBase64(): String {
            val certificate: Certificate? = getKeyStore()?.getCertificate(KEY_ALIAS)
            val key: ByteArray? = certificate?.publicKey?.encoded
            // The header ends in CRLF, and the encoder's trailing newline puts the footer on its
            // own line.
            return "-----BEGIN PUBLIC KEY-----\r\n" + Base64.encodeToString(key, Base64.DEFAULT) + "-----END PUBLIC KEY-----"
        }

        fun getStrippedPublicKeyBase64(): String? {
            try {
                val certificate: Certificate? = getKeyStore()?.getCertificate(KEY_ALIAS)
                val key: ByteArray? = certificate?.publicKey?.encoded
                var stripped: String = Base64.encodeToString(key, Base64.DEFAULT)
                // Removes the line breaks that Base64.DEFAULT inserts, giving one unbroken string;
                // any exception while reading or encoding the key returns null instead.
                stripped = stripped.replace(Regex("\\s"), "")
                stripped = stripped.replace(Regex("\r"), "")
                stripped = stripped.replace(Regex("\n"), "")

                return stripped
            } catch (e: Exception) {
                return null
            }
        }

        fun getPrivateKey(): PrivateKey? {
            // A missing entry gives null, but an entry of another type makes the cast throw.
            val keyEntry: KeyStore.PrivateKeyEntry? = getKeyPair() as KeyStore.PrivateKeyEntry?
            return keyEntry?.privateKey
        }

        fun getKeyStore(): KeyStore? {
            val keyStore = KeyStore.getInstance(AndroidKeyStore)
            // The Android key store must be loaded before it can be queried, and it takes no
            // password stream, hence null.
            keyStore.load(null)

            return keyStore
        }

        private fun getKeyPair(): KeyStore.Entry? {
            val keyStore: KeyStore? = getKeyStore()
            return keyStore?.getEntry(KEY_ALIAS, null)
        }

        /**
         * Returns true once deleteEntry completes; only KeyStoreException becomes false, and other
         * errors from loading the store propagate.
         */
        fun deleteEntryFromKeyStore(alias: String): Boolean {
            return try {
                val keyStore = getKeyStore()
                if (keyStore != null) {
                    keyStore.deleteEntry(alias)
                    true
                } else {
                    false
                }
            } catch (e: KeyStoreException) {
                false
            }
        }

        fun convertPublicKey(key: String): PublicKey? {
            try {
                val publicBytes: ByteArray = key.toByteArray()
                // Expects Base64 of a DER X.509 public key, the format getStrippedPublicKeyBase64
                // produces; any decoding or parsing failure prints the stack trace and returns
                // null.
                val keyBytes: ByteArray = Base64.decode(publicBytes, Base64.DEFAULT)
                val keySpec: X509EncodedKeySpec = X509EncodedKeySpec(keyBytes)
                val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
                return keyFactory.generatePublic(keySpec)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun fromBase64(base64: String): ByteArray {
            return Base64.decode(base64, Base64.DEFAULT)
        }
    }

    // Creates the key pair in the Android key store unless the alias already exists.
    suspend fun generateKeys() {
        // Loading the key store and generating keys block, so the work runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val keyStore: KeyStore = KeyStore.getInstance(AndroidKeyStore)
            keyStore.load(null)

            if (!keyStore.containsAlias(KEY_ALIAS)) {

                val keyGen: KeyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, AndroidKeyStore
                )

                // One key serves both signing and encryption, so the digest, paddings and block
                // mode set here limit which Cipher and Signature algorithms the key store later
                // accepts for it.
                val spec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_SIGN
                            or KeyProperties.PURPOSE_VERIFY
                            or KeyProperties.PURPOSE_ENCRYPT
                            or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(
                        KeyProperties.BLOCK_MODE_ECB
                    )
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build()

                keyGen.initialize(spec)

                val keyPair = keyGen.generateKeyPair()

                // Logs only the KeyPair object's toString text.
                Timber.d(keyPair.toString())
            }
        }
    }

    /**
     * Null when no certificate exists under the alias.
     */
    fun getPublicKey(): PublicKey? {
        return getKeyStore()?.getCertificate(KEY_ALIAS)?.publicKey
    }
}
