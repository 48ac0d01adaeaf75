/*
 * Builds one list row per EditHomeItem from the layout resource given by the caller. Each row
 * shows the category name, a note for two specific category keys, and a checkbox bound to the
 * item's visibility flag. Touching the checkbox flips it, writes the new state into the item, and
 * passes the whole list to the context's listener. The adapter keeps the caller's list object, so
 * those writes are visible to whoever built it.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.EditHomeItem;

/**
 * Adapter for EditHome.
 *
 */
public class EditHomeAdapter extends ArrayAdapter<EditHomeItem> {
    /**
     * Same list reference that was passed to the constructor, so setVisible calls in getView
     * change the caller's items directly.
     */
    private List<EditHomeItem> itemList;
    private Context mContext;
    private int mResource;
    /**
     * Stays null when the context does not implement OnEventsFromFragmentListener, because the
     * failed cast in the constructor is caught and ignored.
     */
    private OnEventsFromFragmentListener mCallback = null;

    private static final String LOG_TAG = "EditHomeAdapter";

    public EditHomeAdapter(Context context, int resource, List<EditHomeItem> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        itemList = objects;
        try {
            mCallback = (OnEventsFromFragmentListener) mContext;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because ListView adds the returned row to itself.
        View view = inflater.inflate(mResource, parent, false);

        TextView txtItemName = (TextView) view.findViewById(R.id.category_name);
        final BookEditBookCheckBox checkBox = (BookEditBookCheckBox) view.findViewById(R.id.home_category_check);
        txtItemName.setText(itemList.get(position).getCategoryName());
        // Only the keys "Key_Free_Books" and "Key_Prime_Free_Books" show category_note; every
        // other row leaves it as the layout defines it.
        if (itemList.get(position).getCategoryKey().equals("Key_Free_Books")) {
            TextView textView = (TextView) view.findViewById(R.id.category_note);
            textView.setText(mContext.getString(R.string.http_error_free_artless));
            textView.setVisibility(View.VISIBLE);
        } else if (itemList.get(position).getCategoryKey().equals("Key_Prime_Free_Books")) {
            TextView textView = (TextView) view.findViewById(R.id.category_note);
            textView.setText(mContext.getString(R.string.edit_home_free_books_prime));
            textView.setVisibility(View.VISIBLE);
        }
        checkBox.setChecked(itemList.get(position).isVisible());
        checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The item at this position takes the checkbox's state after the flip, and then
                // the full list is reported with EDIT_HOME as its source.
                checkBox.setChecked(!checkBox.isChecked());
                itemList.get(position).setVisible(checkBox.isChecked());
                mCallback.onChangeList(OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME, itemList);
                // Returning false leaves the touch unconsumed, so the checkbox's own touch
                // handling still runs.
                return false;
            }
        });

        return view;
    }
}
