package model

/** An element kind that stands on the top app bar itself rather than in its overflow menu. */
interface PinnedAction
