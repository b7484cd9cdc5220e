/*
 * Builds the message text from errors[0] again on every read. A localized string resource is used
 * when a context is given, the remote flag is on, num is present and a resource is found.
 * Otherwise the text is msg, with the first argument as a prefix when there is one.
 */
package com.brirenex.solnovel

import android.content.Context
import com.brirenex.solnovel.objects.Error

/**
 * Exception whose message is built from the first of the given errors.
 **/
class ErrorExceptions(
    val errors: Array<Error>?, val context: Context?):
    Exception() {
    override val message: String?
        get() {
            // A null array falls through to the fixed fallback text. A non-null array must have at
            // least one element for get(0).
            val error: Error? = errors?.get(0)
            if(error != null) {
                val num = error.num

                val args = error.arg
                val msg = error.msg
                var messageTranslated: String? = null

                // This flag defaults to false in debug builds, so debug builds show the server
                // text unless the remote value overrides it.
                if(context != null && Config.getBoolean(ConfigParams.ERRORS_LOCALIZED_ERRORS) && num != null) {
                    messageTranslated = Error.getLocalizedResource(context, num)
                }
                return if(messageTranslated != null) {
                    messageTranslated
                } else {
                    // Prefix the message with the first error argument, if any
                    val firstArg = args?.firstOrNull()
                    // Example: arg ["E42"] and msg "Timeout" give "E42 - Timeout". An empty or
                    // null arg gives just msg.
                    if (firstArg != null) "$firstArg - $msg" else msg
                }

            } else {
                return "Error to get error message."
            }
        }
}
