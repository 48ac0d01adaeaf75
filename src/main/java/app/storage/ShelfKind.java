package app.storage;

/** Shelf display kinds */
public enum ShelfKind {
    SHELF,
    SUBSHELF,
    HOME_RECENT,
    HOME_RECENT_ADD,
    HOME_RECOMMEND
}
