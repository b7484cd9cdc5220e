/*
 * Stand-in for Firebase Crashlytics (a reporting service): what it is given is written to the
 * Android log under the tag "FirebaseCrashlytics", where a run can read what was reported.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    /**
     * Unlike Crashlytics, nothing is sent anywhere; everything only goes to the Android log.
     */
    fun log(message: String) {
        Log.i(TAG, "log: $message")
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException: $throwable", throwable)
    }

    fun setUserId(identifier: String) {
        Log.i(TAG, "setUserId: $identifier")
    }

    fun setCustomKeys(keysAndValues: CustomKeysAndValues) {
        keysAndValues.keysAndValues.forEach { (key, value) -> Log.i(TAG, "setCustomKey: $key = $value") }
    }

    companion object {
        const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CustomKeysAndValues private constructor(val keysAndValues: Map<String, String>) {
    class Builder {
        private val keysAndValues = LinkedHashMap<String, String>()

        fun putString(key: String, value: String) = apply { keysAndValues[key] = value }

        fun build() = CustomKeysAndValues(keysAndValues)
    }
}
