/*
 * Binds the row texts to the ListView found inside this frame through an ArrayAdapter on the
 * platform's one-line item layout. Each row view it returns gets setGravity with the matching
 * entry of the gravity list, when there is one.
 */
package jp.telbevo.reader.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The scrolling body of a list dialog's layout (the ListView it holds scrolls): it fills that
 * ListView from a map whose "ListText" entry lists the rows' texts and "ListGravity" entry each
 * row's gravity.
 */
public class ListDialogScrollView extends FrameLayout {
    /** The ListView of the dialog layout, inside this view. */
    private static final int LIST_VIEW_ID = 2131296975;

    public ListDialogScrollView(Context context) {
        super(context);
    }

    public ListDialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the list with the map's rows; null when the layout holds no list or the map no texts. */
    public ListView createListFromMap(Map<String, ?> items) {
        // findViewById searches this view's descendants, so the layout must already be inflated
        // here.
        final ListView list = findViewById(LIST_VIEW_ID);
        final Object texts = items.get("ListText");
        // A missing ListText, or one that isn't a List, returns before any adapter is set.
        if (list == null || !(texts instanceof List)) {
            return null;
        }
        final Object gravities = items.get("ListGravity");
        // Each row displays its element's toString.
        list.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, (List<Object>) texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Rows past the end of the gravity list, or every row when it is absent or not a
                // List, get no setGravity call. For example, three texts with two gravities skip
                // row 2.
                if (gravities instanceof List && position < ((List<?>) gravities).size()) {
                    // Each gravity entry must be an Integer of Gravity flags.
                    row.setGravity((Integer) ((List<?>) gravities).get(position));
                }
                return row;
            }
        });
        return list;
    }
}
