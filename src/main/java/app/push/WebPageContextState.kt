/*
 * Holds web page context as one immutable value: a nullable title resource id and URLs, flags that
 * all default to false, and a launch source defaulting to NONE. Being a data class, it gets
 * equality and copy().
 */
package app.push

import app.websearch.LaunchOrigin as LaunchSource

data class WebPageContextState(
    val previousTitleResId: Int? = null,
    val url: String? = null,
    val startUrl: String? = null,
    val isUserChanged: Boolean = false,
    val isTablet: Boolean = false,
    val isFromViewer: Boolean = false,
    val isFreeReadingFromViewer: Boolean = false,
    val isAfterReadingFront: Boolean = false,
    val isSampleViewer: Boolean = false,
    val isAirBookOrDigiplus: Boolean = false,
    val hasNextVolume: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isSyncing: Boolean = false,
    val loginType: LaunchSource = LaunchSource.NONE,
    val isActivation: Boolean = false,
)
