/*
 * A single-method callback that receives the word to search for.
 */
package search;

/**
 * The XMDF viewer's listener for a text search request (a word picked in the book is searched).
 */
public interface PreferenceKey {
    void searchRequestListener(String searchWord);
}
