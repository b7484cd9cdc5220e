/*
 * Maps an exception to user-facing text and shows it in an error dialog. mapException turns known
 * exception types into string resources, uses the message of ErrorExceptions as it is, and gives
 * internal_error for anything else. renderMessageDialog inflates generic_dialog, sets the error_1
 * title and the message, and makes the OK text close the dialog.
 */
package com.solnovel.presentation

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnovel.R
import com.solnovel.domain.exceptions.LoginException
import com.solnovel.domain.exceptions.WebsignUrlException
import com.brirenex.solnovel.ErrorExceptions
import java.io.IOException

fun Activity.renderError(e: Exception) {
    val errorMessage = mapException(this, e)
    renderMessageDialog(this, errorMessage)
}

fun mapException(context: Context, exception: Exception): String {
    return when (exception) {
        is LoginException -> context.getString(R.string.login_failed)
        is WebsignUrlException -> context.getString(R.string.internal_error)
        is IOException -> context.getString(R.string.network_error)
        is ErrorExceptions -> exception.message ?: ""
        else -> context.getString(R.string.internal_error)
    }
}

private fun renderMessageDialog(context: Context, message: String) {
    val builder = AlertDialog.Builder(
        context,
        R.style.MyAlertDialogStyle
    )
    // Inflating with a null parent ignores the layout's root layout parameters. The dialog
    // supplies the window instead.
    val view = LayoutInflater.from(context).inflate(R.layout.generic_dialog, null)

    val txtDialogHeader = view.findViewById<TextView>(R.id.txtDialogHeader)
    val txtDialogText: TextView = view.findViewById<TextView>(R.id.txtDialogText)

    txtDialogHeader.text = context.getString(R.string.error_1)
    txtDialogText.text = message

    val dialogOk = view.findViewById<TextView>(R.id.txtDialogOk)
    builder.setView(view)

    try {
        val dialog = builder.show()
        // The click listener is attached after show() because it needs the dialog that show()
        // returns.
        dialogOk.setOnClickListener { dialog.dismiss() }
    } catch (e: WindowManager.BadTokenException) {
        return
    }
}
