/*
 * Stand-in for Flutter's FlutterEngineCache: engines kept by id for the process.
 */
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {
    private val cachedEngines = HashMap<String, FlutterEngine>()

    fun put(engineId: String, engine: FlutterEngine) {
        cachedEngines[engineId] = engine
    }

    fun get(engineId: String): FlutterEngine? = cachedEngines[engineId]

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
