package com.solnovel

import com.brirenex.solnovel.FLUTTER_ENGINE_ID
import devicekeystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test: runs the app under Robolectric, its Android host here. Base is created
 * from the manifest, the launcher activity opens with the cached engine, then the Dart side calls
 * native over the channel and what came back is printed. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Installed before any call can reach RSA, because the first call over the channel
        // generates keys in this keystore.
        AndroidKeyStoreProvider.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        println("${activity.javaClass.simpleName} opened with the engine cached under '$FLUTTER_ENGINE_ID'")

        // Each call waits for the native answer, which prints as "kind: value".
        println("generateKeys -> ${engine.callNative("generateKeys")}")
        println("getPublicKey -> ${engine.callNative("getPublicKey")}")
        println("signature of 'hello' -> ${engine.callNative("signature", mapOf("message" to "hello"))}")
    }
}
