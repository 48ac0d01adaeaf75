/*
 * Feeds the search dialog's engine names to its ListView, one row per name in SearchEngine order,
 * so a row's position is also the engine's ordinal.
 */
package app.websearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.telbevo.reader.R;

public final class EngineListAdapter extends BaseAdapter {
    public final SearchDialog dialog;

    public EngineListAdapter(SearchDialog dialog) {

        super();
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {

        return this.dialog.engineNames.length;
    }

    @Override
    public final Object getItem(int position) {

        return this.dialog.engineNames[position];
    }

    @Override
    public final long getItemId(int position) {

        return (long)position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

    	SearchDialog dlg = this.dialog;
        View view;

        // Reuses a recycled row when one is given; otherwise a new row is inflated without a
        // parent.
        if(convertView == null)
        	view = LayoutInflater.from(dlg.context).inflate(R.layout.search_dialog_engines_list_item, null);
        else
            view = convertView;

    	String engineName = (String) getItem(position);

        if (engineName != null) {

            TextView textView = view.findViewById(R.id.search_engines_name);

            textView.setText(engineName);
            // Each bind reads listEnabled, so the invalidateViews call in setListEnabled brings
            // every visible row in line with the new state.
            textView.setEnabled(dlg.listEnabled);
        }

        return view;
    }
}
