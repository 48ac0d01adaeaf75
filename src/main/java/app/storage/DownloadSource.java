package app.storage;

/** Download source types */
public enum DownloadSource {
    SHELF,
    STORE_SAMPLE,
    STORE_READ
}
