package com.solnovel

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * Idles the main looper until done() holds, for results that other threads post to it.
 */
fun idleUntil(done: () -> Boolean) {
    // The wait is capped at 30 seconds: after that the check throws, so a lost callback fails the
    // test instead of hanging it.
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "no result in time" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives worker threads time to post their results between idles.
        Thread.sleep(5)
    }
}

/**
 * What the native side answered to a call from the Dart side.
 */
class Answer : MethodChannel.Result {
    var kind: String? = null
    var value: Any? = null

    override fun success(result: Any?) {
        kind = "success"
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        kind = "error"
        value = errorMessage
    }

    override fun notImplemented() {
        kind = "notImplemented"
    }

    override fun toString() = "$kind: $value"
}

/**
 * Plays the Dart side: calls method on the engine's native channel and waits for the answer.
 */
fun FlutterEngine.callNative(method: String, arguments: Any? = null): Answer {
    val answer = Answer()
    // This goes through the dartExecutor as the Dart side would; the handler answers on the main
    // looper, hence the idling.
    MethodChannel(dartExecutor, NativeApiImpl.CHANNEL).invokeMethod(method, arguments, answer)
    idleUntil { answer.kind != null }
    return answer
}
