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

    val al: String = alias
    val call: OnVerifySignatureListener = callback
    val _signature: String = signature
    val _originalString: String = originalString

    /**
     * Any exception, such as a signature that is not base64, reports false.
     */
    override fun doInBackground(vararg params: Void): Boolean {
        return try {
            RSA.signatureVerificationSync(al, _signature, _originalString, call)
        } catch (e: Exception) {
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        call.onSignatureVerificationResponse(result)
    }
}
