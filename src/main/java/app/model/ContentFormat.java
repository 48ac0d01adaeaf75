/*
 * Enumerates nine content formats, with UNKNOWN first as the default value.
 */
package app.model;

/** コンテンツフォーマット列挙型 */
public enum ContentFormat {
    UNKNOWN,
    DOTBOOK_COMIC,
    DOTBOOK_TEXT,
    XMDF_COMIC,
    XMDF_TEXT,
    EPUB_COMIC,
    EPUB_TEXT,
    EPUB_FIX,
    EPUB_OMF_COMIC,
}
