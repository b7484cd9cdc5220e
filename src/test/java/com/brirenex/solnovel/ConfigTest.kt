/*
 * Checks under Robolectric that Config's typed getters return the built defaults. It also checks
 * that a fetch, which the stub completes with no values, leaves them unchanged.
 */
package com.brirenex.solnovel

import android.os.Looper
import com.brirenex.solnovel.ConfigParams.ERRORS_LOCALIZED_ERRORS
import com.brirenex.solnovel.ConfigParams.LOGOUT_ENABLED
import com.brirenex.solnovel.ConfigParams.QUERY_TIME
import com.brirenex.solnovel.ConfigParams.SOLNOVEL_URL
import com.solnovel.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private fun assertBuiltDefaults() {
        // The dev flavor points at its own host; other flavors share one.
        val url = if (BuildConfig.FLAVOR == "dev") "ego-dev.vendor.example" else "go.vendor.example"
        assertEquals(url, Config.getString(SOLNOVEL_URL))
        assertEquals(url, Config.get(SOLNOVEL_URL).asString())
        assertEquals(500L, Config.getLong(QUERY_TIME))
        // QUERY_TIME reads both as a Long and as a Double: 500 becomes 500.0, compared with zero
        // tolerance.
        assertEquals(500.0, Config.getDouble(QUERY_TIME), 0.0)
        assertEquals(true, Config.getBoolean(LOGOUT_ENABLED))
        // Localized errors are on only in non-debug builds.
        assertEquals(!BuildConfig.DEBUG, Config.getBoolean(ERRORS_LOCALIZED_ERRORS))
    }

    @Test
    fun gettersReadTheBuiltDefaultsBeforeAndAfterFetch() {
        assertBuiltDefaults()
        Config.fetch()
        // Runs the main looper so that any completion listener of fetch has run before the
        // recheck.
        shadowOf(Looper.getMainLooper()).idle()
        assertBuiltDefaults()
    }
}
