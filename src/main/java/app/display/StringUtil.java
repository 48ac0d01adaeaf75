/*
 * Static string helpers: emptiness tests, SQL placeholder lists, and cutting text by characters,
 * by UTF-8 bytes or for display.
 */
package app.display;

/** String helpers the app shares. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        // trim removes only characters up to U+0020, so text made of full-width spaces counts as
        // not blank.
        return text == null || text.toString().trim().length() == 0;
    }

    public static String join(String separator, String[] parts) {
        return String.join(separator, parts);
    }

    /** count "?" marks joined by commas, for an SQL VALUES list. */
    public static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // No comma comes before the first mark, so count 3 gives "?,?,?"; a count of 0 or less
            // gives empty text.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /** The number of characters (code points) in text. */
    public static int countChars(String text) {
        return text.codePointCount(0, text.length());
    }

    /** The first count characters (code points) of text, or all of it when shorter. */
    public static String truncate(int count, String text) {
        // Counts in code points, so a surrogate pair is one character and is never split; count 0
        // returns empty text.
        return text.substring(0, text.offsetByCodePoints(0, Math.min(count, countChars(text))));
    }

    /** The length of text in bytes (UTF-8). */
    public static int getByteLength(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /** text cut to at most maxBytes bytes (UTF-8), never inside a character. */
    public static String truncateByteLength(int maxBytes, String text) {
        int bytes = 0;
        int end = 0;
        // Adds one code point at a time and stops before the one that would pass maxBytes; "aé"
        // with maxBytes 2: 'a' makes 1 byte, 'é' would make 3, so "a" is returned.
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            bytes += getByteLength(text.substring(end, next));
            if (bytes > maxBytes) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }

    /** The author name as the shelf shows it: an absent name shows as empty text. */
    public static String formatAuthorName(String authorName) {
        return authorName == null ? "" : authorName;
    }

    /**
     * The book's name followed by text, as a notice shows it. With maxLength above 0 a longer name
     * is cut to maxLength characters and ends with "…"; 0 keeps the whole name.
     */
    public static String getDisplayText(jp.telbevo.reader.model.BookTitleModelSmall book, String text, int maxLength) {
        String name = (book == null || book.getContentsName() == null) ? "" : book.getContentsName();
        // Here maxLength counts char units; e.g. name "ABCDEF", maxLength 3 and text " updated"
        // give "ABC… updated".
        if (maxLength > 0 && name.length() > maxLength) {
            name = name.substring(0, maxLength) + "…";
        }
        return name + text;
    }
}
