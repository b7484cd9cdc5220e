/*
 * Display labels for the user statuses, under the same names as the codes in UserStatusCode.
 */
package com.brirenex.solnovel.objects

class UserStatusMessage
{
    companion object {
        val SUSPENDED = "Suspended"
        val UNVERIFIED = "Unverified"
        val VERIFIED = "Verified"
        val ENABLED = "Enabled"
        val ENABLED_AND_CERTIFIED = "Enabled & Certified"
    }
}
