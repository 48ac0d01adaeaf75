/*
 * Pairs each ebook format constant with a unique integer code and resolves a code back to its
 * constant through of(), falling back to UNDEFINED.
 */
package app.format;

import kotlin.enums.EnumEntriesKt;

import java.util.NoSuchElementException;

public enum EbookFormat {
    DOTBOOK(1),
    XMDF(6),
    EPUB_FXL_BW(7),
    EPUB_FXL(8),
    EPUB_OMF(9),
    EPUB_AEF_BW(10),
    EPUB_AEF(11),
    UNDEFINED(0);

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final ContentsKindCompanion Companion = new ContentsKindCompanion();
    private final int formatType;

    EbookFormat(int formatType) {
        this.formatType = formatType;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    /**
     * Scans the constants in declaration order. A null num or an unmatched code such as 5 triggers
     * the caught NoSuchElementException and yields UNDEFINED, so the result is never null; of(8)
     * returns EPUB_FXL.
     */
    public static final EbookFormat of(Integer num) {
        Companion.getClass();
        try {
            for (EbookFormat ebookFormat : values()) {
                if (num != null && ebookFormat.getFormatType() == num.intValue()) {
                    return ebookFormat;
                }
            }
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        } catch (NoSuchElementException e) {
            return UNDEFINED;
        }
    }

    public final int getFormatType() {
        return formatType;
    }
}
