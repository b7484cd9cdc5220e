/*
 * Creates an RSA key pair in the Android Keystore on a background thread if none exists yet under
 * RSA.KEY_ALIAS, then reports the outcome to the listener on the main thread. doInBackground
 * returns true when the key exists or was just made, and false on any exception. It also records
 * timing in startTime and elapsedTimeMillis, which onPostExecute reads later to convert to
 * seconds.
 */
package com.brirenex.solnovel

import android.os.AsyncTask
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.security.KeyPairGenerator
import java.security.KeyStore

internal class GenerateRSAKeysTask(val call: OnRSAKeysGeneratorListener) : AsyncTask<String, Void, Boolean>() {
    var startTime: Long = 0
    var elapsedTimeMillis: Long = 0

    override fun doInBackground(vararg params: String): Boolean {
        try {
            val mKeyStore = KeyStore.getInstance(RSA.AndroidKeyStore)
            // The keystore must be loaded before it can be queried; the Android provider takes no
            // input stream, so null is passed.
            mKeyStore.load(null)

            // An existing key is kept as it is, so elapsedTimeMillis stays 0 and the listener is
            // told 0 seconds.
            if (!mKeyStore.containsAlias(RSA.KEY_ALIAS)) {
                startTime = System.currentTimeMillis()
                val builder = KeyGenParameterSpec.Builder(
                        RSA.KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setKeySize(2048)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)

                val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, RSA.AndroidKeyStore)
                kpg.initialize(builder.build())
                // The keystore stores the new pair under the alias, so the returned pair is not
                // needed here.
                kpg.generateKeyPair()

                elapsedTimeMillis = System.currentTimeMillis() - startTime
            }

            return true
        } catch (e: Exception) {
        }

        // Only reached after an exception, which the listener sees as onRSAKeyGenerationFailure.
        return false
    }

    override fun onPostExecute(response: Boolean) {
        super.onPostExecute(response)

        // Elapsed generation time in seconds; zero when no key was generated
        val seconds = if (elapsedTimeMillis > 0) {
            (elapsedTimeMillis / 1000F)
        } else {
            0F
        }

        if (response) {
            // For example, 1500 ms of generation is reported as 1.5 seconds.
            call.onRSAKeysGenerated(seconds)
        } else {
            call.onRSAKeyGenerationFailure()
        }
    }
}
