/*
 * Sends Timber logs to Crashlytics. WARN and ERROR write the message as a breadcrumb and record
 * any throwable as a non-fatal exception. INFO writes only the breadcrumb. VERBOSE, DEBUG and
 * ASSERT are dropped. Base plants this tree at startup.
 */
package com.solnovel.logging

import android.annotation.SuppressLint
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree: Timber.Tree() {
    /**
     * The Crashlytics instance is looked up lazily, on the first call to log.
     */
    private val crashlytics: FirebaseCrashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    @SuppressLint("SwitchIntDef")
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.WARN || priority == Log.ERROR) {
            if (t != null) {
                crashlytics.recordException(t)
            }

            crashlytics.log(message)
        } else if (priority == Log.INFO) {
            crashlytics.log(message)
        }
    }
}
