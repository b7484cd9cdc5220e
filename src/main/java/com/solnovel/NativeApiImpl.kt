/*
 * Binds the channel named CHANNEL to one RSA instance, so Dart calls can make, read, use and
 * remove the device key pair. Each call runs in a coroutine on the main scope. Every outcome,
 * including a thrown exception, is answered through result.
 */
package com.solnovel

import android.content.Context
import com.brirenex.solnovel.RSA
import com.solnovel.presentation.mapException
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Serves the Dart side's calls on the native channel through RSA.
 */
object NativeApiImpl {
    /**
     * The Dart side must use this same name, and the tests reach the handler through it.
     */
    const val CHANNEL = "com.solnovel/native"

    /**
     * MainScope dispatches on the main thread, and nothing here cancels it.
     */
    private val scope = MainScope()

    fun setup(messenger: BinaryMessenger, context: Context) {
        // This one RSA object serves every call for this messenger.
        val rsa = RSA()

        MethodChannel(messenger, CHANNEL).setMethodCallHandler { call, result ->
            // Calls are answered on the main thread, as Flutter expects; generateKeys suspends.
            scope.launch {
                try {
                    // A missing "message" argument or an absent private key fails a !! with
                    // NullPointerException. The catch below then reports an error instead of
                    // success.
                    when (call.method) {
                        "generateKeys" -> {
                            rsa.generateKeys()
                            result.success(null)
                        }
                        "getPublicKey" -> result.success(rsa.getStrippedPublicKeyBase64())
                        "decrypt" -> result.success(
                            rsa.decryptSync(call.argument<String>("message")!!, rsa.getPrivateKey()!!)
                        )
                        "signature" -> result.success(
                            rsa.signatureSync(call.argument<String>("message")!!, rsa.getPrivateKey()!!)
                        )
                        "deleteKeys" -> {
                            rsa.deleteKeys()
                            result.success(null)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    // The error code is the exception's simple class name and the message is
                    // mapException's localized text; no details are sent.
                    result.error(e.javaClass.simpleName, mapException(context, e), null)
                }
            }
        }
    }
}
