/*
 * Routes back events to one of several handlers, picked by an integer kind, so one
 * OnBackPressedCallback subclass serves the login web screen, the guidance screen and plain
 * lambdas. Each constructor stores the kind and an untyped target. Each override casts that target
 * to the type its kind expects and then calls it. Only kind 3 replaces the predictive-gesture
 * start, progress and cancel hooks; every other kind falls through to the OnBackPressedCallback
 * defaults.
 */
package app.login

import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity

class BackPressCallback : OnBackPressedCallback {
    /**
     * Chooses the branch in every override: 0 for the login activity, 1 and 2 for a function that
     * takes this callback, 3 for a no-argument lambda, and any other value for the guidance
     * activity.
     */
    val callbackKind: Int
    /**
     * Cast on each event to the type the kind implies, so a null or mismatched target throws at
     * that cast, not at construction.
     */
    val callbackTarget: Any?

    // Always starts disabled; the flag argument is not used.
    constructor(callbackKind: Int, callbackTarget: Any?, enabled: Boolean) : super(false) {
        this.callbackKind = callbackKind
        this.callbackTarget = callbackTarget
    }

    /**
     * Starts enabled, so it handles back presses as soon as it is registered.
     */
    constructor(callbackTarget: Any?, callbackKind: Int) : super(true) {
        this.callbackKind = callbackKind
        this.callbackTarget = callbackTarget
    }

    /** The guidance screen's callback: a back press goes to its double-back-to-exit prompter. */
    constructor(activity: FirstGuidanceComposeActivity) : this(activity, 4)

    override fun handleOnBackCancelled() {
        when (callbackKind) {
            // The gesture handler does nothing on cancel
            3 -> {
                @Suppress("UNCHECKED_CAST")
                callbackTarget as () -> Unit
                return
            }
            else -> {
                super.handleOnBackCancelled()
                return
            }
        }
    }

    @Override
    override fun handleOnBackPressed() {
        when (callbackKind) {
            0 -> {
                val activity = callbackTarget as LoginWebComposeActivity
                activity.viewModel.onBackPressed()
                return
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (callbackTarget as (OnBackPressedCallback) -> Unit).invoke(this)
                return
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val onBack = callbackTarget as (OnBackPressedCallback) -> Unit
                onBack.invoke(this)
                return
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                (callbackTarget as () -> Unit).invoke()
                return
            }
            else -> {
                (callbackTarget as FirstGuidanceComposeActivity).viewHolder.onBackPressed()
                return
            }
        }
    }

    override fun handleOnBackProgressed(backEvent: BackEventCompat) {
        when (callbackKind) {
            // The gesture handler does nothing on progress
            3 -> {
                @Suppress("UNCHECKED_CAST")
                callbackTarget as () -> Unit
                return
            }
            else -> {
                super.handleOnBackProgressed(backEvent)
                return
            }
        }
    }

    override fun handleOnBackStarted(backEvent: BackEventCompat) {
        when (callbackKind) {
            // The gesture handler does nothing on start
            3 -> {
                @Suppress("UNCHECKED_CAST")
                callbackTarget as () -> Unit
                return
            }
            else -> {
                super.handleOnBackStarted(backEvent)
                return
            }
        }
    }
}
