/*
 * Stateless singletons; HomeMainFragment.handleEvent matches on them by equality to choose the
 * navigation, sync, settings, store or account action to run.
 */
package home

// The one-off events HomeViewModel sends when one of its top app bar items is tapped.
object BackPressListener
object LogoutListener
object SyncListener
object ReadingListener
object DownloadListener
object TextSourceListener
object StoreListener
object SearchListener
object HelpListener
object PreferenceManager2
object TrialListener
object AccountListener
