/*
 * Callbacks for encryption: the encrypted string on success, or a failure with no detail.
 */
package com.brirenex.solnovel

interface OnEncryptListener {
    fun onEncryptFinished(encryptedMessage: String)
    fun onEncryptFailure()
}
