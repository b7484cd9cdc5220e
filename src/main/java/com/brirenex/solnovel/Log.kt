/*
 * Forwards each log level to the matching android.util.Log method through one shared helper. When
 * a throwable is given, its stack trace is appended to the message.
 */
package com.brirenex.solnovel

object Log {

    @JvmStatic
    fun i(tag: String, message: String, throwable: Throwable? = null){
        log(tag, message, throwable, android.util.Log.INFO, android.util.Log::i)
    }

    @JvmStatic
    fun d(tag: String, message: String, throwable: Throwable? = null){
        log(tag, message, throwable, android.util.Log.DEBUG, android.util.Log::d)
    }

    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable? = null){
        log(tag, message, throwable, android.util.Log.ERROR, android.util.Log::e)
    }

    @JvmStatic
    fun v(tag: String, message: String, throwable: Throwable? = null){
        log(tag, message, throwable, android.util.Log.VERBOSE, android.util.Log::v)
    }

    @JvmStatic
    fun w(tag: String, message: String, throwable: Throwable? = null){
        log(tag, message, throwable, android.util.Log.WARN, android.util.Log::w)
    }

    private fun log(tag: String, message: String, throwable: Throwable?, level: Int, method:(tag: String, msg: String)-> Int){
        // With a throwable, the message and stack trace are sent as one string joined by a
        // newline; otherwise the message is sent alone.
        throwable?.let {
            method(tag, "$message\n${android.util.Log.getStackTraceString(it)}")
        } ?: method(tag, message)
    }
}
