/*
 * Two-digit string codes for message types, "01" through "04".
 */
package com.brirenex.solnovel.objects

object MessageTypeCode {
    val LEGAL = "01"
    val NOT_LEGAL = "02"
    val ALTERNATIVE_PEC = "03"
    val ALTERNATIVE_MAIL = "04"
}
