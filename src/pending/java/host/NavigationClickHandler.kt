package host

/** A shelf fragment that handles its bar's navigation item itself instead of passing it to its view model. */
interface NavigationClickHandler {
    fun onNavigationClick()
}
