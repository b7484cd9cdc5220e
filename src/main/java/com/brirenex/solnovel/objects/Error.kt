/*
 * Carries error fields with empty defaults and maps numeric codes to localized "server_error_"
 * string resources.
 */
package com.brirenex.solnovel.objects

import android.content.Context

open class Error {
    var typ: Int? = 0
    var num: Int? = 0
    var msg: String = ""
    var src: String = ""
    var arg : Array<String> = arrayOf()

    companion object {
        fun getLocalizedResource(context: Context, code: Int): String? {
            try {
                // Code 42 looks up "server_error_42"; an unknown name gives id 0, whose getString
                // throws and ends in null, as does an empty string.
                val codeStringId = context.resources.getIdentifier("server_error_${code}", "string", context.packageName)
                val str = context.getString(codeStringId)
                return if (str.isEmpty()) null else str
            } catch (e: Exception) {
                return null
            }

        }
    }
}
