/*
 * Key generation outcome; GenerateRSAKeysTask passes 0 seconds when the key already existed.
 */
package com.brirenex.solnovel

interface OnRSAKeysGeneratorListener {
    fun onRSAKeysGenerated(seconds: Float)

    fun onRSAKeyGenerationFailure()
}
