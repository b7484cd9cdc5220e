/*
 * Constant key strings for the user key, server public key, PIN and biometric-preference entries.
 */
package com.brirenex.solnovel.objects

class PreferencesKeys {
    companion object {
        const val userKey = "USER_KEY"
        const val publicServerKey = "SERVER_PUBLIC_KEY"
        const val pinCode = "PIN"
        const val isEnabledBiometrics = "PREFER_BIOMETRIC"
    }
}
