package com.brirenex.solnovel

import android.os.AsyncTask
import java.security.KeyStore
import java.security.Signature

/**
 * Same verification steps as RSA.signatureVerificationSync. Keep both in step when changing
 * either.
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
        try {
            val inputData: ByteArray = _originalString.toByteArray()
            val signatureBytes: ByteArray = RSA.fromBase64(_signature)

            val ks: KeyStore = RSA.getKeyStore()!!
            ks.load(null)

            val keyEntry: KeyStore.Entry? = ks.getEntry(al, null)

            // No entry, or an entry of another kind, reports false.
            if (keyEntry !is KeyStore.PrivateKeyEntry) {
                return false
            }

            val s: Signature = Signature.getInstance("SHA256withRSA")
            s.initVerify(keyEntry.certificate)
            s.update(inputData)
            return s.verify(signatureBytes)
        } catch (e: Exception) {
            return false
        }
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        call.onSignatureVerificationResponse(result)
    }
}
