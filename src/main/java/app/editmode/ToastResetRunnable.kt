/*
 * When run, it sets editMode to false and drops the toast reference, but only for kind 0; any
 * other kind leaves the prompter unchanged.
 */
package app.editmode

/**
 * Posted by ExitPrompter after its hint toast: kind 0 disarms the prompter, so the next back
 * press shows the hint again instead of leaving.
 */
class ToastResetRunnable(private val prompter: ExitPrompter, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            prompter.editMode = false
            prompter.toast = null
        }
    }
}
