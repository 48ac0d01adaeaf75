package model

import app.trailing.ImageUpdateListener2

/** What BuildWebPageAppBarUseCase works out for a page: whether the bar shows, and its state. */
data class AppBarResult(val isAppBarVisible: Boolean, val appBarState: ImageUpdateListener2)
