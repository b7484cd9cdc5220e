/*
 * Plays the Dart side against the engine cached at start-up. It calls each channel method in turn
 * and checks the answers against RSA and the JDK. The first signature call runs with no key pair,
 * to show that the failure comes back as an error.
 */
package com.solnovel

import com.brirenex.solnovel.FLUTTER_ENGINE_ID
import com.brirenex.solnovel.RSA
import com.solnovel.presentation.mapException
import devicekeystore.AndroidKeyStoreProvider
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class NativeApiTest {
    @Test
    fun dartSideUsesTheKeysOverTheChannel() {
        AndroidKeyStoreProvider.install()
        // Removes any pair left in the stub's process-wide store.
        RSA().deleteKeys()
        val engine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)!!
        val message = mapOf("message" to "hello")

        val early = engine.callNative("signature", message)
        assertEquals("error", early.kind)
        // Without a private key, the handler's !! throws NullPointerException, so the answer is
        // mapException's text for it.
        assertEquals(mapException(RuntimeEnvironment.getApplication(), NullPointerException()), early.value)

        assertEquals("success", engine.callNative("generateKeys").kind)
        val publicKey = RSA.convertPublicKey(engine.callNative("getPublicKey").value as String)!!
        val signature = engine.callNative("signature", message).value as String
        // The plain JDK checks the channel's signature as SHA256withRSA over the bytes of "hello".
        assertTrue(Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update("hello".toByteArray())
            verify(RSA.fromBase64(signature))
        })
        val encrypted = RSA.encryptSync("secret", publicKey)
        assertEquals("secret", engine.callNative("decrypt", mapOf("message" to encrypted)).value)

        assertEquals("success", engine.callNative("deleteKeys").kind)
        assertNull(RSA.getPrivateKey())
        // A method name the handler does not know gets notImplemented.
        assertEquals("notImplemented", engine.callNative("unknown").kind)
    }
}
