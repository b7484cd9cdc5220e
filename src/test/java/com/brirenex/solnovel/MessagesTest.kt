/*
 * Exercises the user-facing message code: ErrorExceptions text, and which string mapException
 * picks for each exception. It also covers the generic dialog shown by renderError and
 * GenericUtils.showMessage, the forgot-password link, small GenericUtils helpers and the Log
 * wrapper. Every test works on one MainActivity built through Robolectric. Each dialog is found
 * through ShadowDialog as the latest one shown.
 */
package com.brirenex.solnovel

import android.app.NotificationManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brirenex.solnovel.Utils.GenericUtils
import com.brirenex.solnovel.objects.Error
import com.solnovel.MainActivity
import com.solnovel.domain.exceptions.LoginException
import com.solnovel.domain.exceptions.WebsignUrlException
import com.solnovel.presentation.mapException
import com.solnovel.presentation.renderError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowBuild
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * setup() drives the activity to resumed, so dialogs can attach to its window.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The cast fails the test if the latest dialog is not an AlertDialog.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the test when the dialog layout lacks that view.
     */
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text

    @Test
    fun errorMessagesAndMappedExceptions() {
        // With an arg, the message is the arg, " - ", then msg: arg "X" and msg "bad" give "X -
        // bad".
        val error = Error().apply { arg = arrayOf("X"); msg = "bad" }
        val errors = ErrorExceptions(arrayOf(error), activity)
        assertEquals("X - bad", errors.message)
        // Without an arg the message is msg alone. A null array gives a fixed English fallback.
        assertEquals("bad", ErrorExceptions(arrayOf(Error().apply { msg = "bad" }), activity).message)
        assertEquals("Error to get error message.", ErrorExceptions(null, activity).message)

        // LoginException maps to login_failed and IOException to network_error.
        // WebsignUrlException and IllegalStateException both map to internal_error.
        assertEquals(activity.getString(R.string.login_failed), mapException(activity, LoginException()))
        assertEquals(activity.getString(R.string.internal_error), mapException(activity, WebsignUrlException()))
        assertEquals(activity.getString(R.string.network_error), mapException(activity, IOException()))
        assertEquals(activity.getString(R.string.internal_error), mapException(activity, IllegalStateException()))
        // An ErrorExceptions maps to its own message, not to a string resource.
        assertEquals("X - bad", mapException(activity, errors))
    }

    @Test
    fun renderErrorShowsTheGenericDialogAndOkDismissesIt() {
        // The header is error_1 and the body is mapException's text for the same exception.
        activity.renderError(LoginException())
        val dialog = shownDialog()
        assertEquals(activity.getString(R.string.error_1), dialog.text(R.id.txtDialogHeader))
        assertEquals(activity.getString(R.string.login_failed), dialog.text(R.id.txtDialogText))
        // Clicking the Ok view dismisses the dialog.
        dialog.findViewById<TextView>(R.id.txtDialogOk)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun showMessageOkDismissesAndRunsTheCallback() {
        var ran = false
        GenericUtils.showMessage(activity, "Header", "Text") { ran = true }
        val dialog = shownDialog()
        assertEquals("Header", dialog.text(R.id.txtDialogHeader))
        assertEquals("Text", dialog.text(R.id.txtDialogText))
        // The dialog can't be cancelled, so Ok is its way out.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<TextView>(R.id.txtDialogOk)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(ran)

        // After finish, showMessage shows nothing new: the latest dialog is still the first one.
        activity.finish()
        GenericUtils.showMessage(activity, "Other", "Text")
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun forgotPasswordLinkOpensThePasswordPage() {
        GenericUtils.showForgotPasswordDialog(activity)
        val dialog = shownDialog()
        assertEquals(activity.getString(R.string._forgot_password), dialog.text(R.id.txtDialogHeader))
        // The link text is the configured host plus "/password", with no scheme.
        val url = Config.getString(ConfigParams.SOLNOVEL_URL) + "/password"
        val text = dialog.text(R.id.txtDialogText) as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(url, text.substring(text.getSpanStart(link), text.getSpanEnd(link)))

        link.onClick(dialog.findViewById<TextView>(R.id.txtDialogText)!!)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://$url", intent.dataString)
        // Following the link also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun helpers() {
        assertTrue(GenericUtils.isEmailValid("user@example.com"))
        assertFalse(GenericUtils.isEmailValid("user.example.com"))

        // The pattern takes 6 to 64 characters without spaces: "abc_1" (5 characters) and 65 "a"s
        // fail, and "abc 123" fails on the space.
        val password = Regex(GenericUtils.PASSWORD_PATTERN)
        assertTrue(password.matches("abc_1!"))
        assertTrue(password.matches("a".repeat(64)))
        assertFalse(password.matches("abc_1"))
        assertFalse(password.matches("a".repeat(65)))
        assertFalse(password.matches("abc 123"))

        // A number without "+" gets "+39" in front; one that starts with "+" is kept as it is.
        assertEquals("+393331234567", GenericUtils.formatPhoneNumber("3331234567"))
        assertEquals("+441234567", GenericUtils.formatPhoneNumber("+441234567"))

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        assertFalse(GenericUtils.areNotificationsEnabled(activity))
        notifications.setNotificationsEnabled(true)
        assertTrue(GenericUtils.areNotificationsEnabled(activity))

        // The "test-keys" build tag alone is enough for isRooted to report true.
        ShadowBuild.setTags("test-keys")
        assertTrue(GenericUtils.isRooted())
        // isRooted's `which su` check counts a command only when it exits with status 0.
        val canExecute = GenericUtils.Companion::class.java.getDeclaredMethod("canExecuteCommand", String::class.java)
        // The method is private, so access is forced before it is invoked on the companion
        // instance.
        canExecute.isAccessible = true
        assertEquals(true, canExecute.invoke(GenericUtils, "which sh"))
        assertEquals(false, canExecute.invoke(GenericUtils, "which no-such-command"))
    }

    @Test
    fun logWritesTheMessageAndTheStackTraceOnItsOwnLine() {
        val e = IllegalStateException("boom")
        Log.i("tag", "m")
        // The error entry holds the message, a newline, then Android's stack trace text for the
        // throwable, all as one log message.
        Log.e("tag", "failed", e)
        val logs = ShadowLog.getLogsForTag("tag")
        assertEquals(listOf(android.util.Log.INFO, android.util.Log.ERROR), logs.map { it.type })
        assertEquals("m", logs[0].msg)
        assertEquals("failed\n" + android.util.Log.getStackTraceString(e), logs[1].msg)
    }
}
