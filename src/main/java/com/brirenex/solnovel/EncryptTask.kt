/*
 * Encrypts a string with RSA through AsyncTask. The text is UTF-8 encoded, encrypted with
 * RSA.transformation, and Base64 encoded, all off the main thread. onPostExecute reports
 * onEncryptFinished with the ciphertext, or onEncryptFailure if any step threw.
 */
package com.brirenex.solnovel

import android.os.AsyncTask
import android.util.Base64
import java.security.Key
import javax.crypto.Cipher

class EncryptTask(
    message: String, encKey: Key, callback: OnEncryptListener
) : AsyncTask<Void, Void, String>() {
    val msg: String = message
    val key: Key = encKey
    val call: OnEncryptListener = callback

    /* Encrypt using the given RSA key */
    override fun doInBackground(vararg params: Void?): String? {
        return try {
            val cipher: Cipher = Cipher.getInstance(RSA.transformation)
            cipher.provider.name
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encryptedBytes = cipher.doFinal(msg.toByteArray(Charsets.UTF_8))
            // Base64.DEFAULT inserts line breaks into long output. The decoder in DecryptTask
            // accepts them.
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (null != result) {
            call.onEncryptFinished(result)
        } else {
            call.onEncryptFailure()
        }
    }
}
