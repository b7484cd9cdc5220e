/*
 * Marker exception that mapException shows as the internal-error string.
 */
package com.solnovel.domain.exceptions

class WebsignUrlException : Exception()
