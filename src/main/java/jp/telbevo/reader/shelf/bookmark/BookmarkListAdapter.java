/*
 * Binds a list of bookmark models to rows that show each bookmark's name and its ratio as a whole
 * number followed by a resource suffix, and forwards row taps to the Handler as messages. When the
 * adapter is built as editable, each row also gets an edit button that opens a rename dialog with
 * a single-line text field. That dialog's positive listener strips newlines and validates the name
 * by byte length, prohibited substrings and emptiness. A rejected name shows an error alert that
 * reopens the dialog; an accepted name is written to ReaderDatabase and message 1002 is posted.
 */
package jp.telbevo.reader.shelf.bookmark;

import app.storage.ReaderDatabase;

import app.dialog.SearchKeyListener;
import app.dialog.EditTextDialog;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.StringUtil;
import app.display.Logger2;

import app.bookmark2.BookmarkMarkerController;

import app.error.BookmarkException;

import java.util.ArrayList;
import java.util.Objects;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookmarkModel;

public class BookmarkListAdapter extends BaseAdapter {

    private static final String LOG_TAG = BookmarkListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holder of the row most recently bound in getView. EditButtonListener compares the clicked
     * view's id with this holder's edit button, which matches for any row because every row is
     * inflated from the same layout.
     */
    private ViewHolder mHolder;
    /**
     * Receives message 1001 or 1013 on a row tap, and 1002 after the rename or negative listener
     * writes to the database.
     */
    private Handler mEventHandler;
    /**
     * リソースリスト情報.
     */
    private ArrayList<BookmarkModel> mListData;

    /**
     * Set once in the constructor. It decides the edit button's visibility when a row is inflated
     * and which message a row tap sends.
     */
    private boolean mIsEditable = false;

    /**
     * Result codes of checkEditedBookMarkName; the caller treats any nonzero value as a rejected
     * name.
     */
    public static final int BOOKMARK_NAME_SUCCESS  = 0;
    public static final int BOOKMARK_NAME_OVER     = 1;
    public static final int BOOKMARK_NAME_PROHIBIT = 2;
    public static final int BOOKMARK_NAME_NONAME = 3;

    /**
     * Compared with StringUtil.getByteLength, so the limit counts bytes, not characters: a 50-byte
     * name passes and a 51-byte name is rejected.
     */
    public static final int MAXBOOKMARKNAME = 50;

    /**
     * 本のりサイクル用ViewHolder.
     *
     */
    public class ViewHolder {
        TextView bookmarkName;
        TextView bookmarkPage;
        ImageView bookmarkEdit;
    }

    /**
     * Replaced on every ShowBookmarkEditView call. RenameBookmarkPosiListener reads its text and
     * hides the keyboard from its window, so it refers to the field of the most recently opened
     * dialog.
     */
    private EditText mRenameEditView = null;

    /**
     * Constructor.
     *
     * @param context
     *            Context
     * @param listdata
     *            画面リスト用データ
     * @param handler
     *            event handler
     */
    public BookmarkListAdapter(final Context context,
            final ArrayList<BookmarkModel> listdata, final Handler handler, boolean isEditable) {
        // The list is kept as given, so getCount and getView read whatever the caller has put in
        // it.
        mContext = context;
        mListData = listdata;
        mEventHandler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsEditable = isEditable;
    }

    public class EditButtonListener implements View.OnClickListener {
        private BookmarkModel bookmarkSelected;

        @Override
        public void onClick(final View v) {

            if (v.getId() == mHolder.bookmarkEdit.getId()) {
                if (editDialog != null) {
                    if (editDialog.dialog.isShowing()) {
                        Logger2.log();
                        return;
                    }
                }
                // Opens a new rename dialog for the bookmark that was captured when this row was
                // bound.
                ShowBookmarkEditView(bookmarkSelected);
            }
        }

        private EditTextDialog editDialog = null;

        /**
         * Constructor.
         *
         * @param bookmarkSelected
         *            bookmarkSelected
         */
        public EditButtonListener(BookmarkModel bookmarkSelected) {
            this.bookmarkSelected = bookmarkSelected;
        }

    }

    public class RenameBookmarkPosiListener implements
            DialogInterface.OnClickListener {
        private BookmarkModel bookmarkSelected;
        private String originalName;

        public RenameBookmarkPosiListener(BookmarkModel bookmarkSelected) {
            this.bookmarkSelected = bookmarkSelected;
            // Captured when the dialog is built. After a rejected name is reverted and the dialog
            // reopens, the new listener captures that reverted name again.
            originalName = this.bookmarkSelected.getBookmarkName();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Newlines are removed before validation, so "A\nB" is checked and stored as "AB".
            String bookmarkName = mRenameEditView.getText().toString()
                    .replace("\n", "");
            // The model is changed before the name is validated; a rejected name is reverted to
            // the original name below before the dialog reopens.
            bookmarkSelected.setBookmarkName(bookmarkName);
            // set the bookmark name

            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before any outcome, whether that is the error alert, the
            // unchanged-name return or the database write.
            inputMethodManager.hideSoftInputFromWindow(
                    mRenameEditView.getWindowToken(), 0);

            // Out-parameters: checkEditedBookMarkName writes the error title resource id into the
            // one-element array and appends the message text to the builder.
            StringBuilder sb = new StringBuilder();
            int[] titleId = new int[1];
            titleId[0] = 0;
            if (checkEditedBookMarkName(mContext, bookmarkName, titleId, sb) != 0) {
                bookmarkSelected.setBookmarkName(originalName);
                // Both the retry button and a back-key cancel reopen the rename dialog, prefilled
                // with the reverted name rather than the rejected text.
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {

                        ShowBookmarkEditView(bookmarkSelected);

                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        ShowBookmarkEditView(bookmarkSelected);

                    }
                };
                Logger2.log();
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
                builder.setTitle(titleId[0]);
                builder.setMessage(new String(sb));
                builder.setOnCancelListener(cancelListener);
                builder.setPositiveButton(2131820625, retryListener);
                builder.setOnKeyListener(new SearchKeyListener(2));
                builder.create().show();
                return;
            }
            // An unchanged name returns without writing to the database or posting a message.
            if (originalName.equals(bookmarkName)) {
                bookmarkSelected.setBookmarkName(originalName);
                return;
            }

            try {
                // On success the row's model is stored, 1002 is posted and the static
                // BookmarkMarkerController.bookmarkEnabled flag is set. If a BookmarkException
                // occurs, it is only logged, the model keeps the new name and no message is sent.
                ReaderDatabase db = ReaderDatabase.getInstance();
                db.updateBookmark(bookmarkSelected);

                mEventHandler.sendMessage(mEventHandler
                        .obtainMessage(1002));
                BookmarkMarkerController.bookmarkEnabled = true;
            } catch (BookmarkException e) {
                Logger2.logException(e);
            }
        }
    }

    public class RenameBookmarkNegaListener implements DialogInterface.OnClickListener {
        private BookmarkModel mSelectedBookmark;

        /**
         * Holds the same model instance as the positive listener of the same dialog.
         */
        public RenameBookmarkNegaListener(BookmarkModel bookmark) {
            this.mSelectedBookmark = bookmark;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                ReaderDatabase db = ReaderDatabase.getInstance();
                // The negative button also writes to the database through replaceBookmark rather
                // than just dismissing; it stores the bookmark's current state, which holds only
                // names that passed validation.
                db.replaceBookmark(mSelectedBookmark);

                mEventHandler.sendMessage(mEventHandler
                        .obtainMessage(1002));
                BookmarkMarkerController.bookmarkEnabled = true;
            } catch (BookmarkException e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * bookmark edit view.
     */
    private void ShowBookmarkEditView(BookmarkModel bookmarkSelected) {
        // A new field is made on every call, prefilled with the current name, and setSelection
        // with the text length puts the cursor at the end.
        mRenameEditView = new EditText(mContext);
        mRenameEditView.setText(bookmarkSelected.getBookmarkName());
        mRenameEditView.setInputType(InputType.TYPE_CLASS_TEXT);
        mRenameEditView.setSelection(mRenameEditView.getText().length());

        RenameBookmarkPosiListener positiveListener = new RenameBookmarkPosiListener(bookmarkSelected);
        RenameBookmarkNegaListener negativeListener = new RenameBookmarkNegaListener(bookmarkSelected);
        Logger2.log();
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
        builder.setTitle(2131821223)
                .setView(mRenameEditView)
                .setPositiveButton(2131820625, positiveListener)
                .setNegativeButton(2131821222, negativeListener)
                .setCancelable(true);
        Dialog dialog = builder.create();
        // Touching outside does not dismiss the dialog, but setCancelable(true) lets the back key
        // cancel it; that runs neither button listener, so nothing is written.
        dialog.setCanceledOnTouchOutside(false);
        // show the soft keyboard together with the dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * チェック.
     *
     * @param context
     *            context
     * @param bookMarkName
     *            bookMarkName
     * @param titleId
     *            titleId
     * @param sb
     *            sb
     * @return int int
     */
    private int checkEditedBookMarkName(final Context context,
            final String bookMarkName, final int[] titleId, final StringBuilder sb) {

        // The checks run in this order: byte length, then prohibited words, then emptiness. An
        // over-long name that also holds a prohibited word therefore reports only the length
        // error.
        int bookMarkNameSize = StringUtil.getByteLength(bookMarkName);
        if (bookMarkNameSize > MAXBOOKMARKNAME) {
            titleId[0] = 2131820696;
            sb.append(context.getString(2131820702));
            return BookmarkListAdapter.BOOKMARK_NAME_OVER;
        }

        // Matching is by substring, so a word anywhere in the name rejects it. The first match in
        // array order ends the loop, while the message still lists every word.
        String[] prohibitWords = context.getResources().getStringArray(2130903092);
        for (int i = 0; i < prohibitWords.length; i++) {
            if (bookMarkName.contains(prohibitWords[i])) {
                titleId[0] = 2131820692;
                sb.append(getProhibitMessage(context));
                return BookmarkListAdapter.BOOKMARK_NAME_PROHIBIT;
            }
        }
        // Only the exact empty string fails here; a name of only spaces passes this check.
        if (bookMarkName.equals("")) {
            titleId[0] = 2131820762;
            sb.append(context.getString(2131820802));
            return BookmarkListAdapter.BOOKMARK_NAME_NONAME;
        }
        return BookmarkListAdapter.BOOKMARK_NAME_SUCCESS;
    }

    /**
     * Joins every prohibited word with no separator, swaps a tab entry for a readable string
     * resource, and formats the result into a message template.
     */
    private String getProhibitMessage(final Context context) {
        StringBuilder sb = new StringBuilder();
        String[] prohibitWords = context.getResources().getStringArray(2130903092);
        for (int i = 0; i < prohibitWords.length; i++) {
            String pw = prohibitWords[i];
            if (pw.equals("\t")) {
                pw = context.getString(2131820695);
            }
            sb.append(pw);
        }
        return String.format(context.getString(2131820704), new String(sb));
    }

    /**
     * 個々アイテムのクリックイベント取得処理.
     *
     * @param aBookmarkInfo
     *            ブックマーク情報
     * @param aPosition
     *            クリック位置
     * @return OnClickListener リスナー
     */
    private View.OnClickListener createOnClickListener(
            final BookmarkModel aBookmarkInfo, final int aPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.toString(aBookmarkInfo);
                Logger2.log();
                // In editable mode a tap sends 1001, otherwise 1013; either way the tapped
                // bookmark model is the message object.
                if (mIsEditable) {
                    mEventHandler.sendMessage(mEventHandler.obtainMessage(
                            1001,
                            aBookmarkInfo));
                } else {
                    mEventHandler.sendMessage(mEventHandler.obtainMessage(
                            1013,
                            aBookmarkInfo));
                }
            }
        };
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(final int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View handleView, final ViewGroup parent) {
        View view = handleView;
        // A recycled view reuses the holder stored in its tag. Edit button visibility is set only
        // at inflation, which holds because mIsEditable never changes after construction.
        if (view != null) {
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(2131492899, null);
            mHolder = new ViewHolder();
            mHolder.bookmarkName = (TextView) view.findViewById(R.id.bookmark_name);
            mHolder.bookmarkPage = (TextView) view.findViewById(R.id.bookmark_ratio);
            mHolder.bookmarkEdit = (ImageView) view.findViewById(R.id.bookmark_edit_button_para);
            if (mIsEditable) {
                mHolder.bookmarkEdit.setVisibility(View.VISIBLE);
            } else {
                mHolder.bookmarkEdit.setVisibility(View.GONE);
            }

            view.setTag(mHolder);
        }

        BookmarkModel bookmarkInfo = mListData.get(position);
        // A null entry gets no click listener, and its texts are not set.
        if (bookmarkInfo == null) {
            view.setOnClickListener(null);
        } else {
            String name = bookmarkInfo.getBookmarkName();
            // The cast drops the fraction, so a ratio of 42.9 shows as "42" followed by the
            // resource suffix.
            String ratio = String.valueOf((int) bookmarkInfo.getRatio());
            ratio = ratio + mContext.getResources().getString(2131821248);

            Logger2.log();

            mHolder.bookmarkName.setText(name);
            mHolder.bookmarkPage.setText(ratio);

            view.setOnClickListener(createOnClickListener(bookmarkInfo, position));
            if (mIsEditable) {
                // A new listener is attached on every bind, so a recycled row's button acts on the
                // bookmark it currently shows.
                mHolder.bookmarkEdit.setOnClickListener(new EditButtonListener(bookmarkInfo));
            }

        }
        return view;
    }
}
