/*
 * Holds the Remote Config parameter names. Config.getDefaults pairs each one with a local default,
 * and callers pass them to the Config getters. A changed string only matches a remote value if the
 * console uses the same name.
 */
package com.brirenex.solnovel

object ConfigParams {
    const val QUERY_TIME = "query_timer"
    const val SOLNOVEL_DOWNLOAD_FOLDER_NAME = "solnovel_download_folder_name"
    const val SOLNOVEL_URL = "solnovel_url"
    const val LOGOUT_ENABLED = "logout_enabled"
    const val LOGOUT_ON_TOKEN_ERROR = "logout_on_token_error"
    const val ERRORS_LOCALIZED_ERRORS = "errors_localized"
    const val PRIVACY_URL = "privacy_url"
    const val FAQ_URL = "faq_url"
    const val TERMS_CONDITIONS_URL = "terms_conditions_url"
    const val URL_APP_PLAYSTORE = "url_app_play_store"
    const val URL_SUSPEND_DEVICE = "url_suspend_device"
}
