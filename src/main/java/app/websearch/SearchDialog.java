/*
 * Builds the web search dialog: a text field that holds the query, and a list of engine names
 * taken from SearchEngine in declaration order. Picking a row goes through
 * SearchResultClickListener, which builds the search URL and passes it to the WebSearchCallback.
 * listEnabled is shared state: EngineListAdapter reads it for each row and setListEnabled changes
 * it. The dialog is created here but not shown.
 */
package app.websearch;

import app.alert.AlertDialogFactory;

import freereadhistory.CancelClickListener;
import freereadhistory.DialogCancelListener;

import app.ui.listeners.SearchTextWatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import jp.telbevo.reader.R;

public final class SearchDialog implements View.OnClickListener {
    public final Context context;
    public final WebSearchCallback callback;
    public final String[] engineNames;
    public final ListView listView;
    public final EditText searchText;
    public final AlertDialog alertDialog;

    /**
     * Starts as true; only setListEnabled changes it.
     */
    public boolean listEnabled;

    public SearchDialog(Context context, String searchText, WebSearchCallback dialog) {

        SearchDialog dlg = this;

        listEnabled = true;
        this.context = context;
        this.callback = dialog;

        AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);

        builder.setTitle(R.string.dialog_search_title);

        View view = LayoutInflater.from(context).inflate(R.layout.search_dialog, null);
        SearchEngine[] engines = SearchEngine.values();

        // Index i holds the label for SearchEngine.values()[i]; SearchResultClickListener depends
        // on this order.
        this.engineNames = new String[engines.length];

        for (int index = 0; index < engines.length; ++index){

            this.engineNames[index] = context.getResources().getString(engines[index].getStringResId());
        }

        this.listView = view.findViewById(R.id.search_engines_list);

        // 1 is CHOICE_MODE_SINGLE.
        this.listView.setChoiceMode(1);
        this.listView.setClickable(true);

        this.listView.setOnItemClickListener(new SearchResultClickListener(dlg));
        this.listView.setAdapter(new EngineListAdapter(dlg));

        this.searchText = view.findViewById(R.id.search_dialog_edit_text);
        this.searchText.setText(searchText);
        // 1 is TYPE_CLASS_TEXT, a plain text field.
        this.searchText.setInputType(1);
        this.searchText.addTextChangedListener(new SearchTextWatcher(dlg, 2));
        // Puts the cursor after the initial text.
        this.searchText.setSelection(this.searchText.length());
        this.searchText.setOnKeyListener(new EnterKeyListener(dlg));
        
        builder.setView(view);
        builder.setNegativeButton(2131820626, new CancelClickListener(dlg, 1));
        
        this.alertDialog = builder.create();
        // Outside touches do not dismiss the dialog; Back still cancels it and reaches
        // DialogCancelListener.
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.setOnCancelListener(new DialogCancelListener(dlg, 1));
        
        this.searchText.setOnClickListener(this);
    }

	/**
	 * Does nothing when the value is unchanged. Otherwise it stores the value and invalidates the
	 * list views, so every visible row is rebound with the new state. A null enabled throws on
	 * unboxing.
	 */
	public static void setListEnabled(SearchDialog dlg, Boolean enabled) {

		ListView listView = dlg.listView;
		
		boolean enabledCurrent = enabled.booleanValue();
		
		if (enabledCurrent != dlg.listEnabled) {
		
		  dlg.listEnabled = enabled;

		  listView.invalidateViews();
		  listView.setFocusable(dlg.listEnabled);
		  listView.setEnabled(dlg.listEnabled);
		}
	}

    @Override
    public final void onClick(View view) {

        if (view.getId() == R.id.search_dialog_edit_text) {

            ((InputMethodManager)this.context.getSystemService("input_method")).showSoftInput(this.searchText, 0);
        }
    }
}
