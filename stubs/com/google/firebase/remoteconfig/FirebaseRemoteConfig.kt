/*
 * Stand-in for Firebase Remote Config (not served here). It keeps the defaults and converts them
 * as the getters' types say. There is no server: a fetch completes with no values, so nothing new
 * is activated.
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()

    fun setDefaultsAsync(defaultsMap: Map<String, Any>): Task<Void> {
        defaults.clear()
        defaultsMap.forEach { (key, value) -> defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    fun fetch(): Task<Void> = Tasks.forResult(null)

    /**
     * Completes with false at once, with no server asked, unlike the real fetch.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String) = FirebaseRemoteConfigValue(defaults[key])

    fun getString(key: String) = getValue(key).asString()

    fun getBoolean(key: String) = getValue(key).asBoolean()

    fun getLong(key: String) = getValue(key).asLong()

    fun getDouble(key: String) = getValue(key).asDouble()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * A missing value reads as "", false, 0 and 0.0.
 */
class FirebaseRemoteConfigValue(private val value: String?) {
    fun asString() = value ?: ""

    fun asBoolean() = value.toBoolean()

    fun asLong() = value?.toLong() ?: 0L

    fun asDouble() = value?.toDouble() ?: 0.0
}
