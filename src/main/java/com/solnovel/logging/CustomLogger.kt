/*
 * Contract for recording user details and screen-opening events. CustomLoggerImpl sends them to
 * Crashlytics.
 */
package com.solnovel.logging

import com.brirenex.solnovel.objects.User

interface CustomLogger {
    fun logUserInfo(userModel: User)
    fun logOpenMessageList()
    fun logOpenMessage(messageId: String?)
    fun logPushToken(pushToken: String)
    fun logOpenAttachment(attachmentId: Int)
    fun logOpenAttachmentList(messageId: String)
}
