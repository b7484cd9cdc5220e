/*
 * Signature verification reports only a boolean and has no separate failure callback.
 */
package com.brirenex.solnovel

interface OnVerifySignatureListener {
    fun onSignatureVerificationResponse(isValid: Boolean)
}
