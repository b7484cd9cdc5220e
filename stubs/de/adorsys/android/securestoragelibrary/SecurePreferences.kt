/*
 * Stand-in for the adorsys secure storage library (not served here): it keeps the values in
 * memory for the process.
 */
package de.adorsys.android.securestoragelibrary

object SecurePreferences {
    /**
     * In memory only; the library persists values.
     */
    private val values = HashMap<String, String>()

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    fun getStringValue(key: String, defValue: String?): String? = values[key] ?: defValue

    fun removeValue(key: String) {
        values.remove(key)
    }

    fun clearAllValues() {
        values.clear()
    }
}

class SecureStorageException(message: String) : Exception(message)
