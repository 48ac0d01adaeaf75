/*
 * Binds a list of marker entries into rows that show the marked text, a reformatted update time, a
 * page number and an optional memo, and runs the dialogs that edit a memo or delete a marker. Row
 * taps and database changes reach the owner only as numbered messages on the Handler passed in, so
 * the owning screen decides what happens next. When the adapter is editable, each row gets an edit
 * button whose listener opens a two-item menu. Choosing an item leads to a memo editor or a delete
 * path, and cancelling a later dialog returns to that menu. All these dialogs share the listener's
 * selected marker and current editor field, so each step reads whatever the previous step left
 * there.
 */
package jp.telbevo.reader.shelf.bookmark;

import app.storage.ReaderDatabase;

import app.dialog.SearchKeyListener;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.error.BookmarkException;

import app.display.DeviceUtil;
import app.display.Logger2;

import app.bookmark2.BookmarkMarkerController;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.MarkerModel;

import app.bookmark.SyncControl;

public class MarkerMemoListAdapter extends BaseAdapter {
    /**
     * Reused by every getView call and reassigned from the recycled row's tag or a fresh holder
     * before any field is touched, so it carries no state from one row to the next.
     */
    private ViewHolder mHolder;
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
     * the row's tag.
     */
    public class ViewHolder {
        TextView markerText;
        TextView markerDate;
        TextView markerPage;
        TextView markerMemo;
        ImageView bookmarkEdit;
    }

    private static final String LOG_TAG = "MarkerMemoListAdapter";
    private Context mContext;
    private ArrayList<MarkerModel> mListData;
    private LayoutInflater mInflater;
    private Handler mEventHandler;
    private boolean mIsEditable = false; // 初期表示ではデータのEditableはfalse

    /**
     * The list is stored as given, so getCount and getView see any later changes the caller makes
     * to it.
     */
    public MarkerMemoListAdapter(Context context, ArrayList<MarkerModel> listData, Handler eventhandler, boolean editable) {
        super();
        mContext = context;
        mListData = listData;
        mEventHandler = eventhandler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsEditable = editable;
    }

    /**
     * Formats epoch milliseconds to minute precision in the default time zone; the value 0 left by
     * a failed parse in getView is shown as the epoch instant in that zone.
     */
    private String convertlongToTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date1 = sdf.format(date);
        return date1;
    }

    /**
     * Marks the marker deleted by marker id, title id and volume, then sends message 1012 and sets
     * markerEnabled; on BookmarkException only the error is logged, so neither the message nor the
     * flag change happens.
     */
    private void deleteMarker(MarkerModel marker){
        try {
            ReaderDatabase.getInstance()
                .markMarkerDeleted(marker.getMarkerId(),
                        marker.getTitleId(),
                        marker.getVolNo());
            mEventHandler.sendMessage(mEventHandler.obtainMessage(1012));
            BookmarkMarkerController.markerEnabled =true;

        } catch (BookmarkException e) {
            Logger2.error(e);
        }
    }

    /**
     * The flag is read when the row is tapped: an editable adapter sends message 1011 and any
     * other sends 1014, each with the MarkerModel as the message object.
     */
    public View.OnClickListener createOnClickListener(final MarkerModel marker, final int aPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.toString(marker);
                Logger2.debug();
                if (mIsEditable) {
                    mEventHandler.sendMessage(mEventHandler.obtainMessage(1011, marker));
                } else {

                    mEventHandler.sendMessage(mEventHandler.obtainMessage(1014, marker));
                }
            }
        };
    }

    @Override
    public int getCount(){
        return mListData.size();
    }

    @Override
    public Object getItem(int position){
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position){
        // Row ids are just positions, so they do not stay with a marker when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v;
        // A recycled row already carries the holder that was set as its tag when it was inflated
        // below.
        if(convertView != null){// 再利用
            v = convertView;
            mHolder = (ViewHolder) v.getTag();
        }else{
            v = mInflater.inflate(R.layout.marker_memo_list_row, null);
            mHolder = new ViewHolder();
            mHolder.markerText = (TextView) v.findViewById(R.id.marker_text);
            mHolder.markerDate = (TextView) v.findViewById(R.id.marker_date);
            mHolder.markerPage =(TextView) v.findViewById(R.id.marker_page);
            mHolder.markerMemo =(TextView) v.findViewById(R.id.marker_memo);
            mHolder.bookmarkEdit =(ImageView)v.findViewById(R.id.btn_bkmem_edit);

            // Visibility is set only when a row is first inflated; recycled rows still match
            // because mIsEditable is assigned only in the constructor.
            if (mIsEditable){
                mHolder.bookmarkEdit.setVisibility(View.VISIBLE);
            } else {
                mHolder.bookmarkEdit.setVisibility(View.GONE);
            }

            v.setTag(mHolder);
        }

        // A null entry sets no text and clears the row click listener, so a recycled row cannot
        // send a message for the marker it showed before.
        final MarkerModel marker = mListData.get(position);

        if(marker != null){
            String markerText = marker.getMarkerString();
            String markerDate = marker.getUpdateDate();

            // The position is truncated to an int before the marker_page suffix is appended; a
            // fractional value such as 12.7 shows as 12.
            String markerPage = String.valueOf((int) marker.getMarkerPos())
                    + mContext.getResources().getString(R.string.marker_page);

            String markerMemo = marker.getMarkerMemo();

            Logger2.debug();
            //set contents
            mHolder.markerText.setText(markerText);

            ReaderDatabase.getInstance();
            // The stored update date is parsed in this millisecond form with a literal T, then
            // reformatted to yyyy-MM-dd HH:mm, which drops the seconds and milliseconds.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            long bookMarkTime = 0;
            // If parsing fails, bookMarkTime stays 0 and the row shows the epoch instant instead
            // of an empty field.
            try {
                bookMarkTime = sdf.parse(markerDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            markerDate = convertlongToTime(bookMarkTime);

            mHolder.markerDate.setText(markerDate);

            mHolder.markerPage.setText(markerPage);

            //マーカーメモがある場合はメモ欄に設定し、ない場合は空にする
            if( markerMemo != null && markerMemo.length() > 0){
                mHolder.markerMemo.setText(markerMemo);
            } else {
                mHolder.markerMemo.setText("");
            }
            // The memo view is made visible for every row, empty memo or not, so a recycled row
            // never keeps a hidden memo field.
            mHolder.markerMemo.setVisibility(TextView.VISIBLE);

            // A new listener is attached on each bind so a tap reports the marker now at this
            // position, not the one the recycled row showed before.
            v.setOnClickListener(this.createOnClickListener(marker, position));

            if (mIsEditable) {
                // Also rebound on each bind; each listener keeps its own selected marker and
                // dialog state for that one marker.
                mHolder.bookmarkEdit.setOnClickListener(new EditButtonListener(marker));
            }
        } else {
            v.setOnClickListener(null);
        }
        return v;
    }

    /**
     * Runs the memo-edit and delete dialog chain for one marker; the nested listeners and dialogs
     * share its fields, and mRenameEditView is replaced each time the editor opens.
     */
    public class EditButtonListener implements View.OnClickListener {
        private MarkerModel mSelectedMarker;
        private EditText mRenameEditView;
        /**
         * Labels for the menu rows, refilled each time the menu is shown; index 0 comes from the
         * editmemo string and index 1 from the delete string, matching cases 0 and 1 in the item
         * click handler.
         */
        private final String[] mChoice = new String[2];
        /**
         * True when the memo was exactly empty as the editor was opened from the menu; an empty
         * submission then just closes, with no delete confirmation.
         */
        private boolean mIsAtFirstNull = false;

        public EditButtonListener(MarkerModel selectedMarker) {
            mSelectedMarker = selectedMarker;
        }

        @Override
        public void onClick(View arg0) {
            // Marks the edit dialog as shown for SyncControl; only the menu's dismiss listener
            // clears it, and that fires as soon as a menu item is chosen.
            SyncControl.getInstance().editBookmarkShown = true;
            showMarkerDeleteAndMemoEditDialog();
        }

        public class RenameMarkerNegaListener implements DialogInterface.OnClickListener {
            public RenameMarkerNegaListener(MarkerModel marker) {
                // Assigns the enclosing listener's selected marker, so building it with another
                // marker would change which marker the later dialogs act on.
                mSelectedMarker = marker;
            }

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Hides the keyboard using the editor's window token, then returns to the menu;
                // this button closes the editor without saving.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRenameEditView.getWindowToken(), 0);
                showMarkerDeleteAndMemoEditDialog();
            }
        }

        public class RenameMarkerPosiListener implements DialogInterface.OnClickListener {

            public RenameMarkerPosiListener() {
                super();
            }

            /**
             * The memo is set on the in-memory model before the database call, so the model
             * changes even if that call throws; the database row is found by start offset, title
             * id, volume and end offset rather than by marker id.
             */
            private void updateMemo(String renameTo) {
                mSelectedMarker.setMarkerMemo(renameTo);
                try {
                    ReaderDatabase.getInstance()
                        .updateMarkerMemo(mSelectedMarker.getMarkerStartOffset(),
                                mSelectedMarker.getTitleId(),
                                mSelectedMarker.getVolNo(),
                                mSelectedMarker.getMarkerEndOffset(),
                                renameTo);

                    mEventHandler.sendMessage(mEventHandler.obtainMessage(1012));

                    BookmarkMarkerController.markerEnabled =true;
                } catch (BookmarkException e) {
                    Logger2.error(e);
                }
            }

            /**
             * Asks whether clearing a memo that had text should be saved; Yes stores the empty
             * memo, while Cancel or back reopens the editor with the empty text.
             */
            private void showMemoDeleteConfirmDialog(final String aMemo) {
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
                builder.setTitle(R.string.bookmarkmem_bkdlg_title5);
                builder.setMessage(R.string.bookmarkmem_bkdlg_message5);
                builder.setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateMemo(aMemo);
                    }
                });
                builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMarkerEditView(aMemo);
                    }
                });
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showMarkerEditView(aMemo);
                    }
                });
                Dialog memoDeleteConfirmDialog = builder.create();
                memoDeleteConfirmDialog.setCanceledOnTouchOutside(false);
                memoDeleteConfirmDialog.show();
            }

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Newlines are stripped before validation, so text typed as a, newline, b is
                // checked and saved as ab.
                final String newMemo = mRenameEditView.getText().toString().replace("\n","");
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRenameEditView.getWindowToken(), 0);

                // checkMemoValue fills these out-parameters; when it returns nonzero, errString[0]
                // becomes the error dialog's title resource id and strBuilder its message.
                int[] errString = new int[]{0};
                StringBuilder strBuilder = new StringBuilder();
                int iDevideResult =
                        app.display.DeviceUtil.checkMemoValue(
                                mContext,
                                newMemo,
                                errString,
                                strBuilder);
                // On a rejected memo nothing is saved, and the error dialog's OK button or cancel
                // reopens the editor with the stripped text, so the input is not lost.
                if (iDevideResult != 0) {

                    DialogInterface.OnCancelListener memoDialogCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            showMarkerEditView(newMemo);
                        }
                    };

                    DialogInterface.OnClickListener memoDialogPosiListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            showMarkerEditView(newMemo);
                        }
                    };

                    Logger2.debug();
                    AlertDialog.Builder memoDialogBuilder = AlertDialogFactory.createBuilder(mContext);
                    memoDialogBuilder.setTitle (errString[0]);
                    memoDialogBuilder.setMessage(new String(strBuilder));
                    memoDialogBuilder.setOnCancelListener(memoDialogCancelListener);
                    memoDialogBuilder.setPositiveButton(R.string.dialog_btn_yes, memoDialogPosiListener);
                    memoDialogBuilder.setOnKeyListener(new app.dialog.SearchKeyListener(2));
                    memoDialogBuilder.create().show();
                    return;
                }

                // An empty memo is saved only through the confirmation dialog, and only if the
                // memo had text when editing began; otherwise the editor just closes. A non-empty
                // memo that passed validation is saved directly.
                if ("".equals(newMemo)) {
                    // 何もせず非表示か、編集済みメモの削除確認ダイアログ
                    if (!mIsAtFirstNull) {
                        showMemoDeleteConfirmDialog(newMemo);
                    }
                } else {
                    updateMemo(newMemo);
                }
            }
        }

        // 最終確認メモを削除してもいいかダイアログ
        private void showFinalConfirmDeleteDialog() {
            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
            builder.setTitle(R.string.bookmark_deleteconf_title);
            builder.setMessage(R.string.bookmark_deleteconf_msg);
            builder.setPositiveButton(R.string.dialog_btn_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Yes deletes with no further prompt; Cancel or back returns to the menu.
                    deleteMarker(mSelectedMarker);
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMarkerDeleteAndMemoEditDialog();
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showMarkerDeleteAndMemoEditDialog();
                }
            });
            Dialog finalConfirmDeleteDialog = builder.create();
            finalConfirmDeleteDialog.setCanceledOnTouchOutside(false);
            finalConfirmDeleteDialog.show();
        }

        /**
         * Opens the memo editor prefilled with the given text and keeps its field in
         * mRenameEditView, which the save and cancel listeners read later; touching outside the
         * dialog does not close it.
         */
        private void showMarkerEditView(final String memoOriginText) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View dialogView = inflater.inflate(R.layout.rename, null);

            mRenameEditView = (EditText) dialogView.findViewById(R.id.rename_edit);
            mRenameEditView.setText(memoOriginText);
            // カーソルを文末に
            mRenameEditView.setSelection(mRenameEditView.length());

            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
            builder.setTitle(R.string.bookmarkmem_bkdlg_eidtmemo);
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.bookmarkmem_bkdlg_editmemo_btnphoten, new RenameMarkerPosiListener());
            builder.setNegativeButton(R.string.dialog_btn_cancel, new RenameMarkerNegaListener(mSelectedMarker));
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showMarkerDeleteAndMemoEditDialog();
                }
            });

            final AlertDialog mRenameDialog = builder.create();
            mRenameDialog.setCanceledOnTouchOutside(false);
            // フォーカス時、未入力ならキーボードを表示する
            mRenameEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean hasFocus) {
                    if (hasFocus) {
                        // A field that already has text keeps the current keyboard behaviour; only
                        // an empty field forces the keyboard visible on focus.
                        if (mRenameEditView.length() > 0) {
                        } else {
                            mRenameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
                        }
                    }
                }
            });
            // 文字などを入力されたらキーボードを非表示にしない
            mRenameEditView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves the key event for the EditText to handle as usual.
                    mRenameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
                    return false;
                }
            });

            mRenameDialog.show();
        }

        // 削除とメモの変更ダイアログ
        public void showMarkerDeleteAndMemoEditDialog() {
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_memo_menu, null);

            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mContext);
            builder.setTitle(R.string.bookmarkmem_dlg_title);
            mChoice[0] = mContext.getResources().getString(R.string.bookmarkmem_dlg_editmemo);
            mChoice[1] = mContext.getResources().getString(R.string.bookmarkmem_dlg_delete);

            ListView listView = (ListView) dialogView.findViewById(R.id.list_memo_edit_delete);

            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setScrollingCacheEnabled(false);
            listView.setAdapter(new DialogListAdapter());
            builder.setNegativeButton(mContext.getString(R.string.dialog_btn_cancel), null);

            final AlertDialog listDialog = builder.create();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    switch (pos) {
                    // マーカーメモ編集
                        case 0:
                            // Recorded before the editor opens so its save listener can tell a
                            // memo that started empty from one the user cleared.
                            mIsAtFirstNull = "".equals(mSelectedMarker.getMarkerMemo());
                            showMarkerEditView(mSelectedMarker.getMarkerMemo());
                            listDialog.dismiss();
                            break;
                        // マーカー削除
                        case 1:
                            // メモがある場合に最終確認
                            if ("".equals(mSelectedMarker.getMarkerMemo())) {
                                deleteMarker(mSelectedMarker);
                            } else {
                                showFinalConfirmDeleteDialog();
                            }
                            // The menu is dismissed after the next step starts, which fires the
                            // dismiss listener and clears the SyncControl flag.
                            listDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });

            listDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SyncControl.getInstance().editBookmarkShown = false;
                }
            });
            listDialog.setCanceledOnTouchOutside(false);
            listDialog.setView(listView);
            listDialog.show();
        }

        /**
         * Shows one row per mChoice entry and reads the array at bind time, so the menu must fill
         * the array before this adapter is set.
         */
        public class DialogListAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mChoice.length;
            }

            @Override
            public Object getItem(int position) {
                return mChoice[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.bookmark_memo_menu_list_row, null);
                }
                String text = (String)getItem(position);
                if(text !=null){
                    TextView txtBkmemLabel = (TextView) view.findViewById(R.id.text_bkmem_label);
                    txtBkmemLabel.setText(text);
                }
                return view;
            }

        }
    }
}
