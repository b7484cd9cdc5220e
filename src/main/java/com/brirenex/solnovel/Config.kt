/*
 * Supplies app settings from the Firebase Remote Config singleton. init registers local defaults
 * chosen by build flavor and build type; these apply until fetched values are activated. fetch
 * pulls remote values and then runs the callbacks held in mListeners. The typed getters read
 * whatever values are active at that moment, so reads made before a fetch completes return the
 * defaults. ConfigParams supplies every key.
 */
package com.brirenex.solnovel

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.solnovel.BuildConfig
import com.brirenex.solnovel.ConfigParams.ERRORS_LOCALIZED_ERRORS
import com.brirenex.solnovel.ConfigParams.FAQ_URL
import com.brirenex.solnovel.ConfigParams.LOGOUT_ENABLED
import com.brirenex.solnovel.ConfigParams.LOGOUT_ON_TOKEN_ERROR
import com.brirenex.solnovel.ConfigParams.SOLNOVEL_DOWNLOAD_FOLDER_NAME
import com.brirenex.solnovel.ConfigParams.SOLNOVEL_URL
import com.brirenex.solnovel.ConfigParams.PRIVACY_URL
import com.brirenex.solnovel.ConfigParams.QUERY_TIME
import com.brirenex.solnovel.ConfigParams.TERMS_CONDITIONS_URL
import com.brirenex.solnovel.ConfigParams.URL_APP_PLAYSTORE
import com.brirenex.solnovel.ConfigParams.URL_SUSPEND_DEVICE

object Config {
    private val mListeners = mutableListOf<() -> Unit>()
    /**
     * Compares the flavor name exactly, so only the "dev" flavor counts as development.
     */
    fun isDev() = BuildConfig.FLAVOR == "dev"

    fun init(c: Context) {
        // The defaults are applied asynchronously, so a read made right after init may not see
        // them yet.
        remoteConfig.setDefaultsAsync(getDefaults(c))
    }

    fun fetch() {
        // addOnCompleteListener fires on success and on failure, so the callbacks run either way;
        // they are started right after fetchAndActivate is called, without waiting for its result.
        remoteConfig.fetch().addOnCompleteListener {
            remoteConfig.fetchAndActivate()
            mListeners.forEach { it() }
        }
    }

    /**
     * Every access calls getInstance() again instead of keeping the instance in a field.
     */
    val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    fun get(key: String): FirebaseRemoteConfigValue = remoteConfig.getValue(key)

    fun getString(key: String): String = remoteConfig.getString(key)

    fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)

    fun getLong(key: String): Long = remoteConfig.getLong(key)

    fun getDouble(key: String): Double = remoteConfig.getDouble(key)

    /**
     * Returns x in the dev flavor and prod in every other flavor. For example, SOLNOVEL_URL
     * defaults to "ego-dev.vendor.example" on dev and "go.vendor.example" otherwise.
     */
    private fun <T> dev(prod: T, x: T) = if (isDev()) x else prod
    /**
     * Returns x in debug builds, so ERRORS_LOCALIZED_ERRORS defaults to false when debugging and
     * true in release builds.
     */
    private fun <T> debug(release: T, x: T) = if (BuildConfig.DEBUG) x else release

    private fun getDefaults(c: Context) = mutableMapOf<String, Any>(
        QUERY_TIME to 500,
        SOLNOVEL_URL to dev("go.vendor.example", "ego-dev.vendor.example"),
        SOLNOVEL_DOWNLOAD_FOLDER_NAME to "SOLNOVEL",
        LOGOUT_ENABLED to true,
        LOGOUT_ON_TOKEN_ERROR to true,
        ERRORS_LOCALIZED_ERRORS to debug(true, false),
        PRIVACY_URL to dev("https://www.vendor.example/privacy.html",
            "https://www.vendor.example/privacy.html"),
        FAQ_URL to dev("https://www.vendor.example",
            "https://www.vendor.example"),
        TERMS_CONDITIONS_URL to dev("https://www.vendor.example/condizioni-di-servizio.html",
            "https://www.vendor.example/condizioni-di-servizio.html"),
        URL_APP_PLAYSTORE to dev("https://play.google.com/store/apps/details?id=com.solnovel",
            "https://play.google.com/store/apps/details?id=com.solnovel"),
        URL_SUSPEND_DEVICE to dev("https://go.vendor.example/device",
            "https://ego-dev.vendor.example/device"))
}
