/*
 * Clicks rows of the web search dialog and checks the view intent it passes to its callback, along
 * with the query text.
 */
package app.websearch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The viewer's web search: the chosen engine row opens the engine's page for the selected text. */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
    /**
     * These hold the last intent and text the dialog handed to its callback.
     */
    private Intent opened;
    private String query;

    @Test
    public void engineRowsOpenWikipediaAndGoogleForTheEncodedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchDialog dialog = new SearchDialog(activity, "吾輩 猫", (intent, text) -> {
            opened = intent;
            query = text;
        });

        dialog.listView.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The text is percent-encoded as UTF-8 in the path, with the space as %20, while the
        // callback still gets it unencoded.
        assertEquals("https://ja.wikipedia.org/wiki/%E5%90%BE%E8%BC%A9%20%E7%8C%AB", opened.getDataString());
        assertEquals("吾輩 猫", query);

        // Editing the search field changes the query that later row clicks use.
        dialog.searchText.setText("cat");
        dialog.listView.performItemClick(null, 1, 1);
        assertEquals("https://www.google.co.jp/search?q=cat", opened.getDataString());
    }
}
