/*
 * Search engines offered by the dialog, each with a label resource and a URL template that takes
 * one %s.
 */
package app.websearch;

import jp.telbevo.reader.R;

public enum SearchEngine {

    WIKIPEDIA(R.string.search_engines_wikipedia, "https://ja.wikipedia.org/wiki/%s"),
    GOOGLE(R.string.search_engines_google, "https://www.google.co.jp/search?q=%s");

    private final int stringResId;
    private final String urlFormat;

    SearchEngine(int stringResId, String urlFormat) {

        this.stringResId = stringResId;
        this.urlFormat = urlFormat;
    }

    public int getStringResId() {

        return stringResId;
    }

    /**
     * Inserts the text as it is, so callers encode it first; for example, GOOGLE with "a%20b"
     * yields its template with q=a%20b.
     */
    public String buildUrl(String searchText) {

        return String.format(this.urlFormat, searchText);
    }
}
