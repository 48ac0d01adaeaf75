/*
 * Lets shelf screens send back-key and menu commands to one of two activity types. Each public
 * constructor records a kind tag, 0 for the main shelf activity and 1 for the detail config
 * activity. Every method then switches on that tag and casts target back to the matching activity.
 */
package app.shelf.actions

import app.base.ActivityContext
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity

/**
 * 本棚のバック送信・設定/サブメニュー遷移アクション。
 */
class BackKeyActions private constructor(
    val kind: Int,
    val target: ActivityContext,
) {
    constructor(activity: BSFragmentComposeActivity) : this(0, activity)

    constructor(activity: BSShelfDetailConfigComposeActivity) : this(1, activity)

    /**
     * Kind 0 uses the shelf activity's own back-key handler, while kind 1 goes through the
     * androidx back dispatcher so its registered callbacks run.
     */
    fun launchBackKey() {
        when (kind) {
            0 -> (target as BSFragmentComposeActivity).onBackKeyPressed()
            else -> (target as BSShelfDetailConfigComposeActivity).onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Only kind 0 acts here; kind 1 ignores the call.
     */
    fun openSettings() {
        when (kind) {
            0 -> (target as BSFragmentComposeActivity).showSettingView()
            else -> Unit
        }
    }

    fun openSubMenu() {
        when (kind) {
            0 -> (target as BSFragmentComposeActivity).goToSubMenu()
            else -> Unit
        }
    }

    private fun onResume() = Unit

    private fun onPause() = Unit
}
