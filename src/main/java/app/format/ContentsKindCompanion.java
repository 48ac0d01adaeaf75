package app.format;

/** The companion object of EbookFormat (EbookFormat.Companion); callers only hold it. */
public final class ContentsKindCompanion {
}
