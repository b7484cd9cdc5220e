/*
 * Stand-in for Flutter's DartExecutor (the Flutter engine is not served here). No Dart code runs:
 * the executor plays the Dart side, so a call sent on a channel reaches the handler that the
 * native side set on that channel, and the answer comes back to the sender.
 */
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    var isExecutingDart = false
        private set

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        isExecutingDart = true
    }

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    /**
     * Runs the handler at once; Flutter answers asynchronously.
     */
    override fun send(channel: String, call: MethodCall, callback: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, callback) ?: callback.notImplemented()
    }

    class DartEntrypoint(val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint("main")
        }
    }
}
