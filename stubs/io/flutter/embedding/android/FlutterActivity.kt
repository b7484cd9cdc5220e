/*
 * Stand-in for Flutter's FlutterActivity (the Flutter engine is not served here): it takes its
 * engine from FlutterEngineCache by getCachedEngineId() and fails, as Flutter does, when none is
 * cached under that id. It draws nothing.
 */
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    open fun getCachedEngineId(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cachedEngineId = getCachedEngineId()
        // A null id throws; Flutter builds its own engine.
        flutterEngine = cachedEngineId?.let { FlutterEngineCache.getInstance().get(it) }
            ?: throw IllegalStateException("No FlutterEngine is cached under '$cachedEngineId'")
    }
}
