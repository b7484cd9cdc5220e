/*
 * Reads what the logging code sent to the Crashlytics stub, which writes each call to the Android
 * log under its tag as "log: …", "recordException: …" and so on. It checks which Timber levels
 * reach Crashlytics. It also checks the keys and breadcrumbs CustomLoggerImpl sets.
 */
package com.solnovel.logging

import com.brirenex.solnovel.objects.User
import com.brirenex.solnovel.objects.UserStatusCode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class CrashReportingTest {
    private fun reported() = ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG).map { it.msg }

    @Test
    fun timberSendsWarningsErrorsAndInfoAndDropsDebug() {
        Timber.w(IllegalStateException("boom"), "careful")
        Timber.e("failed")
        Timber.i("info")
        Timber.d("debug")
        Timber.v("verbose")
        val reported = reported()
        // A warning with a throwable is recorded as an exception and also logged. Its log text
        // starts with the message, then a newline.
        assertTrue(reported.contains("recordException: java.lang.IllegalStateException: boom"))
        assertTrue(reported.any { it.startsWith("log: careful\n") })
        assertTrue(reported.contains("log: failed"))
        assertTrue(reported.contains("log: info"))
        // Debug and verbose messages are not forwarded.
        assertFalse(reported.any { it == "log: debug" || it == "log: verbose" })
    }

    @Test
    fun customLoggerSetsUserKeysAndBreadcrumbs() {
        val logger = CustomLoggerImpl()
        logger.logUserInfo(User(id = "7", status = User.Status(UserStatusCode.VERIFIED)))
        logger.logPushToken("token")
        logger.logOpenMessageList()
        logger.logOpenMessage(null)
        logger.logOpenAttachmentList("m1")
        logger.logOpenAttachment(3)
        // The order is exact. UserStatusCode.VERIFIED is reported as "02", and a missing email or
        // message id shows as "??".
        assertEquals(
            listOf(
                "setUserId: 7",
                "setCustomKey: user status = 02",
                "setCustomKey: user email = ??",
                "setCustomKey: push token = token",
                "log: opening message list",
                "log: opening message with id: ??",
                "log: opening attachment list for message with id: m1",
                "log: opening attachment with id: 3",
            ),
            reported()
        )
    }
}
