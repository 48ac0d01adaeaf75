/*
 * Forwards three account-related shelf menu choices to the main shelf activity. The sequel-books
 * and account-settings paths log their analytics event before navigating, while showing the store
 * license logs nothing.
 */
package app.shelf.actions

import accountevent.AccountSettingsEvent
import analytics.AnalyticsLogger
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import shelfevent.SequelBooksEvent

/**
 * アカウント設定・ライセンス表示・続巻一覧への遷移アクション。
 */
class AccountActions(
    val activity: BSFragmentComposeActivity,
    val analyticsLogger: AnalyticsLogger,
) {
    fun showStoreLicense() {
        activity.showStoreContentLicenseAgreement()
    }

    fun openSequelBooks() {
        analyticsLogger.logEvent(SequelBooksEvent)
        activity.openUnPurchasedSequelBooksSeeMoreFragment()
    }

    fun openAccountSettings() {
        analyticsLogger.logEvent(AccountSettingsEvent)
        activity.startActivitySettingAccount()
    }
}
