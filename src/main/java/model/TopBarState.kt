package model

/** What the top app bar shows: its title, its navigation icon and its elements. */
data class TopBarState(val titleRes: Int?, val navigationIconRes: Int?, val elements: List<TopBarElement>)
