/*
 * Callbacks for signing: the signature string on success, or a failure with no detail.
 */
package com.brirenex.solnovel

interface OnSignatureListener {
    fun onSignatureFinished(messageSignature: String)
    fun onSignatureFailure()
}
