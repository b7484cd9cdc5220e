package com.brirenex.solnovel

import android.app.Application
import com.solnovel.NativeApiImpl
import com.solnovel.logging.CrashlyticsTree
import com.brirenex.solnovel.objects.UserSession
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import timber.log.Timber

/**
 * The key under which Base.onCreate caches the pre-warmed engine.
 */
const val FLUTTER_ENGINE_ID = "flutter-engine-default"

class Base : Application() {
    private lateinit var flutterEngine: FlutterEngine

    override fun onCreate() {
        super.onCreate()

        // The engine is started once per process so Flutter screens open without startup delay.
        flutterEngine = FlutterEngine(this).apply {
            // Start executing Dart code to pre-warm the FlutterEngine.
            dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
            )
        }

        // Cache the FlutterEngine.
        FlutterEngineCache
            .getInstance()
            .put(FLUTTER_ENGINE_ID, flutterEngine)

        //Initialize communication with Flutter
        NativeApiImpl.setup(flutterEngine.dartExecutor, applicationContext)

        //Solnovel init methods
        Config.init(this)
        UserSession.init(this)
        // Timber is planted last, so log calls made during the init steps above are not sent to
        // Crashlytics.
        setupTimber()
    }

    private fun setupTimber() {
        Timber.plant(CrashlyticsTree())
    }
}
