package app.shelf

/**
 * Marks the screens that host the shelf (the shelf activity and the group view it stacks).
 */
interface ShelfHost
