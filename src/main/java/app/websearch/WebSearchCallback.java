/*
 * Receives a VIEW intent for the chosen engine's search URL together with the unencoded query
 * text.
 */
package app.websearch;

import android.content.Intent;

public interface WebSearchCallback {

    void onWebSearch(Intent searchIntent, String searchText);
}
