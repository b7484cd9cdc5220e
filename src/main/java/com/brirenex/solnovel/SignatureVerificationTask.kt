package com.brirenex.solnovel

import android.os.AsyncTask

/**
 * Runs RSA.signatureVerificationSync off the main thread.
 */
class SignatureVerificationTask(
    alias: String,
    signature: String,
    originalString: String,
    callback: OnVerifySignatureListener
) : AsyncTask<Void, Void, Boolean>() {

    val alias: String = alias
    val call: OnVerifySignatureListener = callback
    val signature: String = signature
    val originalString: String = originalString

    /**
     * Any exception, such as a signature that is not base64, reports false.
     */
    override fun doInBackground(vararg params: Void): Boolean {
        return try {
            RSA.signatureVerificationSync(alias, signature, originalString, call)
        } catch (e: Exception) {
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        call.onSignatureVerificationResponse(result)
    }
}
