/*
 * Marker exception that mapException shows as the login-failed string.
 */
package com.solnovel.domain.exceptions

class LoginException : Exception()
