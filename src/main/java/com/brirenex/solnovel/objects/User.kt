package com.brirenex.solnovel.objects

/**
 * Every field defaults to null, so a User can be built with only some of its fields.
 */
data class User(
    val id: String? = null,
    val email: String? = null,
    val key: String? = null,
    val status: Status? = null
) {
    /**
     * value is one of the UserStatusCode strings.
     */
    data class Status(val value: String)
}
