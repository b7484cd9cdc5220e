/*
 * Two-digit string codes for each user status, under the names used in UserStatusMessage.
 */
package com.brirenex.solnovel.objects

class UserStatusCode
{
    companion object {
        val SUSPENDED = "00"
        val UNVERIFIED = "01"
        val VERIFIED = "02"
        val ENABLED = "03"
        val ENABLED_AND_CERTIFIED = "04"
    }
}
