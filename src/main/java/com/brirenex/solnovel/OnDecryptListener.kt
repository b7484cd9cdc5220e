/*
 * Callbacks for decryption: the plaintext on success, or a failure with no detail.
 */
package com.brirenex.solnovel

interface OnDecryptListener {
    fun onDecryptFinished(decryptedMessage: String)
    fun onDecryptFailure()
}
