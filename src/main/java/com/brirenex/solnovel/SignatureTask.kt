/*
 * Signs a message with SHA256withRSA on an AsyncTask background thread, then passes the Base64
 * signature, or a failure, to the listener on the main thread.
 */
package com.brirenex.solnovel

import android.os.AsyncTask
import android.util.Base64
import java.security.PrivateKey
import java.security.Signature

class SignatureTask(
    message: String,
    keyPvt: PrivateKey,
    callback: OnSignatureListener
) : AsyncTask<Void, Void, String>() {

    val messageToSign: String = message
    val call: OnSignatureListener = callback
    val key: PrivateKey = keyPvt

    /**
     * Any exception during signing returns null, which onPostExecute maps to onSignatureFailure.
     */
    override fun doInBackground(vararg params: Void): String? {
        try {
            val messageBytes: ByteArray = messageToSign.toByteArray()
            val signature: Signature = Signature.getInstance("SHA256withRSA")
            signature.initSign(key)
            signature.update(messageBytes)

            val signed: ByteArray = signature.sign()
            return Base64.encodeToString(signed, Base64.DEFAULT)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Runs on the main thread after doInBackground, so listener callbacks can touch UI.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (result != null) {
            call.onSignatureFinished(result)
        } else {
            call.onSignatureFailure()
        }

    }
}
