/*
 * Gathers independent helpers in a companion object: modal dialogs, input validation, a root
 * check, phone formatting and a notification check. Both dialog helpers inflate the generic_dialog
 * layout, fill its header and text views and make its OK view dismiss the dialog. Both dialogs are
 * non-cancelable, so OK or the link is the only way out. The root check runs cheap tests first and
 * starts shell processes only when those fail.
 */
package com.brirenex.solnovel.Utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.core.util.PatternsCompat
import com.brirenex.solnovel.Config
import com.brirenex.solnovel.ConfigParams
import com.brirenex.solnovel.R
import java.io.File

class GenericUtils {
    companion object {
        val EMAIL_PATTERN = PatternsCompat.EMAIL_ADDRESS.pattern()
        /**
         * Accepts 6 to 64 characters taken only from ASCII letters, digits, underscore and the
         * escaped symbols; "abc12!" matches, but "abc 12" fails on the space.
         */
        val PASSWORD_PATTERN = "^[a-zA-Z0-9_\\-\\.\\@\\!\\?\\=\\&\\%\\$\\*\\#]{6,64}$"

        fun showMessage(activity: Activity, header: String, message: String) {
            showMessage(activity, header, message, null)
        }

        fun showMessage(
            activity: Activity,
            header: String,
            message: String?,
            okCallback: Runnable?
        ) {
            // Showing a dialog for a finishing activity can throw a window error, so the call does
            // nothing instead.
            if (activity.isFinishing) {
                return
            }

            val dialogBuilder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)

            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.generic_dialog, null)

            val text = dialogView.findViewById<TextView>(R.id.txtDialogText)
            text.text = message

            val headerView = dialogView.findViewById<TextView>(R.id.txtDialogHeader)
            headerView.text = header

            val okView = dialogView.findViewById<TextView>(R.id.txtDialogOk)

            dialogBuilder.setView(dialogView)
            // Back presses and outside taps cannot close it, so okCallback runs only through the
            // OK view.
            dialogBuilder.setCancelable(false)

            val dialog = dialogBuilder.show()

            // The listener is attached after show() because it needs the dialog instance, and the
            // callback runs after dismissal.
            okView.setOnClickListener {
                dialog.dismiss()

                okCallback?.run()
            }
        }

        fun isEmailValid(email: String): Boolean {
            val pattern = PatternsCompat.EMAIL_ADDRESS
            // matches() requires the whole string to fit the pattern, so surrounding spaces fail.
            return pattern.matcher(email).matches()
        }

        fun showForgotPasswordDialog(context: Context) {
            val builder = AlertDialog.Builder(context)
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.generic_dialog, null)
            builder.setView(dialogView)
            val dialog = builder.create()

            val header = dialogView.findViewById<TextView>(R.id.txtDialogHeader)
            val text = dialogView.findViewById<TextView>(R.id.txtDialogText)
            val okView = dialogView.findViewById<TextView>(R.id.txtDialogOk)

            okView.setOnClickListener {
                dialog.dismiss()
            }

            val url = Config.getString(ConfigParams.SOLNOVEL_URL) + "/password"

            val ss = SpannableString(context.getString(R.string.password_procedure_solnovel, url))
            val clickableSpan: ClickableSpan = object : ClickableSpan() {

                override fun onClick(widget: View) {
                    val theUrl = "https://$url"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(theUrl))
                    context.startActivity(intent)
                    dialog.dismiss()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Keep the link colour but drop the underline and background.
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.bgColor = Color.TRANSPARENT
                }
            }

            // The span covers the first occurrence of url, so the string resource must insert url
            // verbatim through its format argument.
            ss.setSpan(clickableSpan, ss.indexOf(url), ss.indexOf(url) + url.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            text.text = ss
            // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight
            // hides the tap flash.
            text.movementMethod = LinkMovementMethod.getInstance()
            text.setHighlightColor(Color.TRANSPARENT)

            header.text = context.getString(R.string._forgot_password)

            dialog.setCancelable(false)
            dialog.show()
        }

        /**
         * Returns true on the first positive signal: "test-keys" in the build tags, a
         * Superuser.apk file, or a successful `which su` from any of three paths.
         */
        fun isRooted(): Boolean {
            val buildTags = Build.TAGS
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true
            }

            try {
                if (File("/system/app/Superuser.apk").exists()) {
                    return true
                }
            } catch (e: Exception) {
            }

            return canExecuteCommand("/system/xbin/which su")
                    || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su")
        }

        private fun canExecuteCommand(command: String): Boolean {
            var executedSuccessfully: Boolean
            try {
                // Only a command that starts and exits with status 0 counts: `which su` exits with
                // another status when su is not on the path.
                val process = Runtime.getRuntime().exec(command)
                executedSuccessfully = process.waitFor() == 0
                process.destroy()
            } catch (e: Exception) {
                // Any failure to start or wait, such as a missing binary, counts as not
                // executable.
                executedSuccessfully = false
            }

            return executedSuccessfully
        }

        fun formatPhoneNumber(phone: String): String {
            // "3331234567" becomes "+393331234567", while "+441234" is returned unchanged.
            return if (!phone.startsWith("+")) "+39${phone}" else phone
        }

        fun areNotificationsEnabled(context: Context): Boolean {
            // Below API 23 the manager is not asked and notifications are reported as enabled.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val notificationManagerCompat = NotificationManagerCompat.from(context)
                notificationManagerCompat.areNotificationsEnabled()
            } else {
                true
            }
        }
    }
}
