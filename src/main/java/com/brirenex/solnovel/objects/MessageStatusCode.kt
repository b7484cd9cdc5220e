/*
 * Two-digit string codes for message statuses, "00" through "05".
 */
package com.brirenex.solnovel.objects

object MessageStatusCode {
    val REJECTED = "00"
    val QUEUED = "01"
    val NOTIFIED = "02"
    val LOCKED = "03"
    val UNLOCKED = "04"
    var CLOSED = "05"
}
