/*
 * Lists each bar action as a stateless singleton, so a when over the sealed interface can cover
 * every case without an else and compare by identity.
 */
package shelf.ui

/** What the user shelf's screen is asked to do after a tap on a top app bar item. */
sealed interface BookShelfOptionMenuAction {
    /**
     * Adding an action here breaks every exhaustive when over this interface until that when
     * handles the new action.
     */
    object NewVolume : BookShelfOptionMenuAction
    object Isbn : BookShelfOptionMenuAction
    object Coupon : BookShelfOptionMenuAction
    object AccountChange : BookShelfOptionMenuAction
    object AccountLogin : BookShelfOptionMenuAction
    object AccountLogout : BookShelfOptionMenuAction
    object AccountRegist : BookShelfOptionMenuAction
    object RegistBook : BookShelfOptionMenuAction
    object Filter : BookShelfOptionMenuAction
    object LibraryRegist : BookShelfOptionMenuAction
    object LibrarySetting : BookShelfOptionMenuAction
    object Search : BookShelfOptionMenuAction
    object Delete : BookShelfOptionMenuAction
    object Move : BookShelfOptionMenuAction
    object Download : BookShelfOptionMenuAction
}
