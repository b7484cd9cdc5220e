/*
 * Records diagnostics in Crashlytics. User identity and the push token become custom keys attached
 * to later crash reports, and each open event becomes a log breadcrumb. A repeated call overwrites
 * the earlier key values. A missing value is written as a placeholder, so a report still shows
 * that the field was absent.
 */
package com.solnovel.logging

import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brirenex.solnovel.objects.User

private const val NOT_AVAILABLE = "??"

class CustomLoggerImpl: CustomLogger {
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun logUserInfo(userModel: User) {
        crashlytics.setUserId(userModel.id.toString())
        val customKeysAndValues = CustomKeysAndValues.Builder()
            .putString("user status", userModel.status?.value ?: NOT_AVAILABLE)
            .putString("user email", userModel.email ?: NOT_AVAILABLE)
            .build()
        crashlytics.setCustomKeys(customKeysAndValues)
    }

    override fun logOpenMessageList() {
        crashlytics.log("opening message list")
    }

    override fun logOpenMessage(messageId: String?) {
        crashlytics.log("opening message with id: ${messageId ?: NOT_AVAILABLE}")
    }

    override fun logPushToken(pushToken: String) {
        val customKeysAndValues = CustomKeysAndValues.Builder()
            .putString("push token", pushToken)
            .build()

        crashlytics.setCustomKeys(customKeysAndValues)
    }

    override fun logOpenAttachment(attachmentId: Int) {
        crashlytics.log("opening attachment with id: $attachmentId")
    }

    override fun logOpenAttachmentList(messageId: String) {
        crashlytics.log("opening attachment list for message with id: $messageId")
    }
}
