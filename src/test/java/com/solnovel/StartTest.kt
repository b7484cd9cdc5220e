/*
 * Checks the state after application start under Robolectric. The cached engine is running Dart
 * and the native channel answers. Config defaults are readable, no user id is stored and a
 * CrashlyticsTree is planted. MainActivity opens with that same engine.
 */
package com.solnovel

import com.brirenex.solnovel.Config
import com.brirenex.solnovel.ConfigParams
import com.brirenex.solnovel.FLUTTER_ENGINE_ID
import com.brirenex.solnovel.objects.UserSession
import com.solnovel.logging.CrashlyticsTree
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun baseRunsItsStepsAndTheLauncherOpensWithTheCachedEngine() {
        // The engine must already be cached before any activity is built.
        val engine = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID)!!
        assertTrue(engine.dartExecutor.isExecutingDart)
        // The channel is open on the engine's dartExecutor: a call is served, not left unanswered.
        assertEquals("success", engine.callNative("getPublicKey").kind)
        assertTrue(Config.getBoolean(ConfigParams.LOGOUT_ENABLED))
        assertNull(UserSession.getUserId())
        assertTrue(Timber.forest().any { it is CrashlyticsTree })

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity uses the same instance, not a new engine.
        assertSame(engine, activity.flutterEngine)
    }
}
