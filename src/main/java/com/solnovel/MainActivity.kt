package com.solnovel

import com.brirenex.solnovel.FLUTTER_ENGINE_ID
import io.flutter.embedding.android.FlutterActivity

/**
 * Launcher activity: opens with the engine that Base started and cached.
 */
class MainActivity : FlutterActivity() {
    /**
     * The engine must already be cached under this id, or the activity fails to open.
     */
    override fun getCachedEngineId(): String = FLUTTER_ENGINE_ID
}
