/*
 * Stand-in for Flutter's FlutterEngine (the Flutter engine is not served here): no Dart VM runs;
 * its DartExecutor plays the Dart side of the channels.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Context is ignored.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
