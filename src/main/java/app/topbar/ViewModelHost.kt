/*
 * ShelfEditSubFragment returns its fragment-owned ShelfEditViewModel here, building it on the
 * first call.
 */
package app.topbar

/**
 * A shelf fragment whose top app bar is driven by a view model; the shelf activity asks it to put
 * its bar state again when the fragment comes back to the top of the stack.
 */
interface ViewModelHost {
    fun getTopAppBarController(): TopAppBarController
}
