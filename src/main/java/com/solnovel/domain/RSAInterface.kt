/*
 * Defines what an RSA key holder must offer: the public key as Base64, the private key,
 * synchronous decryption and signing, and key deletion.
 */
package com.solnovel.domain

import java.security.Key
import java.security.PrivateKey

interface RSAInterface {
    fun getStrippedPublicKeyBase64(): String?

    fun getPrivateKey(): PrivateKey?

    fun decryptSync(encryptedMessage: String, keyPvt: Key): String
    fun signatureSync(message: String, keyPvt: PrivateKey): String
    fun deleteKeys()
}
