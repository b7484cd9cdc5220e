/*
 * Tests RSA against the in-memory AndroidKeyStore stub. It covers key creation, deletion and
 * export formats, and the older listener-based generateKeys. It also covers encryption, decryption
 * and signing, through both the listener and the Sync variants. Listener results are awaited with
 * idleUntil, which idles the main looper. Most callbacks also assert they run on the main thread.
 * @Before installs the stub and deletes any pair, so every test starts without keys.
 */
package com.brirenex.solnovel

import android.os.Looper
import com.solnovel.idleUntil
import devicekeystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.interfaces.RSAPublicKey

@RunWith(RobolectricTestRunner::class)
class RSATest {
    /**
     * The accented letter and the euro sign make the round trips check multi-byte UTF-8 text.
     */
    private val text = "Perché no? 10 €"

    @Before
    fun noKeys() {
        AndroidKeyStoreProvider.install()
        // The stub keeps its pairs for the whole process, so without this step a pair from an
        // earlier test would remain.
        RSA().deleteKeys()
    }

    private fun generate() = runBlocking { RSA().generateKeys() }

    private fun onMain() = assertSame(Looper.getMainLooper(), Looper.myLooper())

    /**
     * Returns null when onEncryptFailure was called instead of the success callback.
     */
    private fun encrypt(message: String): String? {
        var result: String? = null
        var done = false
        RSA.encrypt(message, RSA().getPublicKey()!!, object : OnEncryptListener {
            override fun onEncryptFinished(encryptedMessage: String) { onMain(); result = encryptedMessage; done = true }
            override fun onEncryptFailure() { onMain(); done = true }
        })
        idleUntil { done }
        return result
    }

    private fun decrypt(message: String): String? {
        var result: String? = null
        var done = false
        RSA.decrypt(message, RSA.getPrivateKey()!!, object : OnDecryptListener {
            override fun onDecryptFinished(decryptedMessage: String) { onMain(); result = decryptedMessage; done = true }
            override fun onDecryptFailure() { onMain(); done = true }
        })
        idleUntil { done }
        return result
    }

    private fun verify(alias: String, signature: String, original: String): Boolean {
        var result: Boolean? = null
        RSA.verifySignature(alias, signature, original, object : OnVerifySignatureListener {
            override fun onSignatureVerificationResponse(isValid: Boolean) { result = isValid }
        })
        idleUntil { result != null }
        return result!!
    }

    /**
     * Handed to the Sync verification calls, which must not call it in these cases.
     */
    private val unused = object : OnVerifySignatureListener {
        override fun onSignatureVerificationResponse(isValid: Boolean) = fail()
    }

    @Test
    fun keyPairIsMadeReadAndDeleted() {
        generate()
        val publicKey = RSA().getPublicKey()!!
        val pem = RSA.getPublicKeyBase64()
        // The PEM form has CRLF after the header and a "\n" before the footer.
        assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----\r\n") && pem.endsWith("\n-----END PUBLIC KEY-----"))
        val stripped = RSA.getStrippedPublicKeyBase64()!!
        // The stripped form has no whitespace. convertPublicKey rebuilds an equal key from it, but
        // returns null for the PEM text.
        assertFalse(stripped.any { it.isWhitespace() })
        assertEquals(publicKey, RSA.convertPublicKey(stripped))
        assertNull(RSA.convertPublicKey(pem))
        assertEquals("RSA", RSA.getPrivateKey()!!.algorithm)

        RSA().deleteKeys()
        assertNull(RSA.getPrivateKey())
        assertNull(RSA.getStrippedPublicKeyBase64())
    }

    @Test
    fun olderGenerateKeysReportsSecondsAndZeroWhenThePairExists() {
        val reported = mutableListOf<Float>()
        val listener = object : OnRSAKeysGeneratorListener {
            override fun onRSAKeysGenerated(seconds: Float) { onMain(); reported += seconds }
            override fun onRSAKeyGenerationFailure() = fail()
        }
        @Suppress("DEPRECATION") RSA.generateKeys(listener)
        idleUntil { reported.size == 1 }
        @Suppress("DEPRECATION") RSA.generateKeys(listener)
        idleUntil { reported.size == 2 }
        assertTrue(reported[0] > 0F)
        // The first call reports a positive elapsed time. The second call finds the pair already
        // there and reports 0 instead of making a new one.
        assertEquals(0F, reported[1])
        assertNotNull(RSA.getPrivateKey())
        // The generated pair is 2048-bit.
        assertEquals(2048, (RSA().getPublicKey() as RSAPublicKey).modulus.bitLength())
    }

    @Test
    fun encryptAndDecryptRoundTripUtf8Text() {
        generate()
        assertEquals(text, decrypt(encrypt(text)!!))
        assertEquals(text, RSA.decryptSync(RSA.encryptSync(text, RSA().getPublicKey()!!), RSA.getPrivateKey()!!))
    }

    @Test
    fun badInputEndsInTheFailureCallbacks() {
        generate()
        // The input is not Base64, so decryption ends in onDecryptFailure.
        assertNull(decrypt("not base64!"))
        // 300 bytes exceed one block of a 2048-bit key (256 bytes, less padding), so encryption
        // ends in onEncryptFailure.
        assertNull(encrypt("x".repeat(300)))
    }

    @Test
    fun signatureVerifiesForTheSignedTextOnly() {
        generate()
        var signature: String? = null
        RSA.signature(text, RSA.getPrivateKey()!!, object : OnSignatureListener {
            override fun onSignatureFinished(messageSignature: String) { onMain(); signature = messageSignature }
            override fun onSignatureFailure() = fail()
        })
        idleUntil { signature != null }
        // Verification finds the public key by alias, and it fails for any text other than the
        // signed one.
        assertTrue(verify(RSA.KEY_ALIAS, signature!!, text))
        assertFalse(verify(RSA.KEY_ALIAS, signature, "other"))

        val sync = RSA.signatureSync(text, RSA.getPrivateKey()!!)
        assertTrue(RSA.signatureVerificationSync(RSA.KEY_ALIAS, sync, text, unused))
        assertFalse(RSA.signatureVerificationSync(RSA.KEY_ALIAS, sync, "other", unused))
    }

    @Test
    fun verificationIsFalseForABadSignatureOrAnEmptyAlias() {
        generate()
        val signature = RSA.signatureSync(text, RSA.getPrivateKey()!!)
        assertFalse(verify(RSA.KEY_ALIAS, "not base64!", text))
        // An alias with no stored pair gives false rather than an exception.
        assertFalse(verify("NOTHING_HERE", signature, text))
        assertFalse(RSA.signatureVerificationSync("NOTHING_HERE", signature, text, unused))
    }
}
