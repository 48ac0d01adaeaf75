/*
 * Turns a tap on an engine row into a VIEW intent for that engine's search URL, and hands it with
 * the raw query to the dialog's callback.
 */
package app.websearch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

public final class SearchResultClickListener implements AdapterView.OnItemClickListener {
    public final SearchDialog dialog;

    public SearchResultClickListener(SearchDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        SearchDialog dlg = this.dialog;
        String query = dlg.searchText.getText().toString();
        // Percent-encodes the query before it goes into the URL template; for example, "a b"
        // becomes "a%20b".
        String encoded = Uri.encode((String) query);
        String url = SearchEngine.values()[position].buildUrl(encoded);
        dlg.callback.onWebSearch(new Intent("android.intent.action.VIEW", Uri.parse(url)), query);
    }
}
