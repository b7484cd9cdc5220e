/*
 * Decrypts a Base64 RSA ciphertext with AsyncTask. doInBackground does the work off the main
 * thread and returns the plaintext, or null on any exception. onPostExecute then calls
 * onDecryptFinished or onDecryptFailure. Nothing runs until the caller calls execute().
 */
package com.brirenex.solnovel

import android.os.AsyncTask
import android.util.Base64
import java.security.Key
import javax.crypto.Cipher

class DecryptTask(
    encryptedMessage: String,
    keyPvt: Key,
    callback: OnDecryptListener,
):  AsyncTask<Void, Void, String>() {

    val encMessage: String = encryptedMessage
    val call: OnDecryptListener = callback
    val key: Key = keyPvt

    /* Decrypt using the given RSA key */
    override fun doInBackground(vararg params: Void?): String? {
        return try {
            val cipher = Cipher.getInstance(RSA.transformation)
            cipher.init(Cipher.DECRYPT_MODE, key)
            // Base64.DEFAULT decoding ignores line breaks. The decrypted bytes are read as UTF-8
            // text.
            val decryptedMessageBytes = cipher.doFinal(Base64.decode(encMessage, Base64.DEFAULT))
            String(decryptedMessageBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if(null != result) {
            call.onDecryptFinished(result)
        } else {
            call.onDecryptFailure()
        }
    }
}
