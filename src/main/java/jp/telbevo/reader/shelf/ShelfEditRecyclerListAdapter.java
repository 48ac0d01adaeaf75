/*
 * Backs the shelf edit list: rows show each shelf with lock, edit and delete icons, and the list
 * can be narrowed by a text search or reordered by dragging. The constructor and refreshData copy
 * the caller's shelves into mList, and a Filter from getFilter publishes the rows to show into
 * mShelfsFilter. onBindViewHolder reads mShelfsFilter and wires each icon to mFragment, using the
 * shelf's ShelfInfo position rather than its row index. Dragging swaps rows locally in onItemMove,
 * and onDrop hands the move to the IDropListener, after which refreshDataAfterDrop loads the saved
 * order. Lock actions go through LockShelfController, whose result comes back to the inner
 * listener classes, which then call into the fragment.
 */
package jp.telbevo.reader.shelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alert.AlertDialogFactory;
import app.display.Logger2;
import app.dialog.SearchKeyListener;
import app.prefs.LockSettings;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import java.util.ArrayList;
import java.util.Collections;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.shelf.draghelper.IDropListener;
import jp.telbevo.reader.shelf.draghelper.ItemTouchHelperAdapter;
import jp.telbevo.reader.shelf.draghelper.ItemTouchHelperViewHolder;

/**
 * Adapter for the shelf edit list. mList holds a copy of the shelves, and mShelfsFilter is the
 * visible list. The visible list is either the same instance as mList or a filtered subset of it.
 */
public class ShelfEditRecyclerListAdapter extends RecyclerView.Adapter<ShelfEditRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Layout resource inflated for every row in onCreateViewHolder. It is set once, in the
     * constructor.
     */
    private int mResource;
    /**
     * The adapter's own full copy of the shelves. Filtering reads it but never changes its
     * contents, and refreshData replaces it as a whole.
     */
    private ArrayList<BookShelfModel> mList;
    /**
     * Source for getItemCount, binding and drag swaps. The constructor and refreshData point it at
     * mList, so it is non-null from construction on.
     */
    private ArrayList<BookShelfModel> mShelfsFilter;
    /**
     * onDrop calls this without a null check, so the constructor must be given a non-null
     * listener.
     */
    private IDropListener mDropListener;
    /**
     * Target of every row click and lock callback: the editable check, shelf selection, dialogs
     * and lock updates.
     */
    private ShelfEditFragment mFragment;
    /**
     * Optional and may stay null. Every call site checks it first.
     */
    private ShelfListAdapterListener listAdapterListener;

    /**
     * The position argument plays no part in matching. It is only passed back through
     * onReloadListAfterSearch. android.widget.Filter runs performFiltering off the UI thread and
     * publishResults on it, and each call here returns a new Filter.
     */
    public Filter getFilter(final int position) {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // A null query would throw here, so callers must pass text, even if it is empty.
                String filter = charSequence.toString();
                ArrayList<BookShelfModel> resultList;

                // An empty query shows the full list again. It reuses mList itself, so later drag
                // swaps on mShelfsFilter also reorder mList.
                if (filter.isEmpty()) {
                    resultList = mList;

                } else {
                    // For example, the query "nov" keeps "Novels" and "My novel" because both
                    // lowercase names contain "nov". Matches keep their order from mList.
                    ArrayList<BookShelfModel> filteredList = new ArrayList<>();

                    for (BookShelfModel name : mList) {
                        // A shelf matches on a case-insensitive substring, or on a case-sensitive
                        // match of the raw query.
                        if (name.getShelfName().toLowerCase().contains(filter.toLowerCase())
                                || name.getShelfName().contains(charSequence)) {
                            filteredList.add(name);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // Only values is set. publishResults reads nothing else from the results.
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // After this, the list is either mList itself or a new list. Swaps made on a new
                // list never reach mList.
                mShelfsFilter = (ArrayList<BookShelfModel>) filterResults.values;
                // A full redraw is used because any set of rows may have come or gone.
                notifyDataSetChanged();

                // The listener is told only when the search matched at least one shelf. An empty
                // result only refreshes the list.
                if (0 != mShelfsFilter.size()) {
                    if (null != listAdapterListener) {
                        listAdapterListener.onReloadListAfterSearch(position);
                    }
                }
            }
        };
    }

    public void setShelfListAdapterListener(ShelfListAdapterListener listenerListAdapterListener) {
        listAdapterListener = listenerListAdapterListener;
    }

    /**
     * Nothing is redrawn here. Callers must notify the view themselves, as refreshDataAfterDrop
     * does.
     */
    public void refreshData(ArrayList<BookShelfModel> list) {
        // This copies the caller's list, so later swaps here do not reorder the caller's list. The
        // filter is reset to show every shelf.
        mList = new ArrayList<>(list);
        mShelfsFilter = mList;
    }

    /**
     * onReloadListAfterSearch receives the position given to getFilter or
     * refreshDataAfterClearSearch. onErrorExit is called when a row fails to bind.
     */
    public interface ShelfListAdapterListener {
        void onReloadListAfterSearch(int index);

        void onErrorExit();
    }

    /**
     * Drops any active search filter, then asks the listener to reload around the given position.
     */
    public void refreshDataAfterClearSearch(int position) {

        // Pointing back at the same mList instance means later drag swaps reorder the full list
        // again.
        mShelfsFilter = mList;
        notifyDataSetChanged();
        if (null != listAdapterListener) {
            listAdapterListener.onReloadListAfterSearch(position);
        }
    }

    /**
     * Used after a drop has been saved: the adapter takes the new order and redraws everything.
     */
    public void refreshDataAfterDrop(ArrayList<BookShelfModel> list) {
        refreshData(list);
        notifyDataSetChanged();
    }

    /**
     * All five view ids must exist in the mResource layout. A missing id leaves a null field, and
     * the resulting throw in onBindViewHolder ends in onErrorExit.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        /**
         * Half-transparent black, used to tint the row that is being dragged.
         */
        private int mMovingItemColor = Color.argb(128, 0, 0, 0);

        ImageView imgIcon;
        TextView tvTitle;
        ImageView lockIcon;
        ImageView modifyIcon;
        ImageView deleteIcon;

        /**
         * Only onCreateViewHolder creates holders.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.shelf_name);
            lockIcon = (ImageView) itemView.findViewById(R.id.lock_icon);
            modifyIcon = (ImageView) itemView.findViewById(R.id.modify_icon);
            deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
        }

        /**
         * Tints the whole row while it is picked up. onItemClear removes the tint.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(mMovingItemColor);
        }

        @Override
        public void onItemClear() {
            // Zero is fully transparent, which clears the drag tint.
            itemView.setBackgroundColor(0);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own params, and
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mResource, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {
        // Any failure while binding, such as an icon name missing from the icon map, is handed to
        // onErrorExit instead of being thrown.
        try {
            // The index i counts rows of mShelfsFilter, not of mList.
            String iconName = mShelfsFilter.get(i).getIcon();
            // The unboxing here throws if the icon name has no entry in the map. That throw is
            // caught by the handler below.
            int iconId = (Integer) ShelfInfo.getIconMap().get(iconName);
            itemViewHolder.imgIcon.setImageResource(iconId);
            // The shelf is held in a final local so the click listeners below act on the shelf
            // bound at this time.
            final BookShelfModel shelf = mShelfsFilter.get(i);
            final int shelfId = shelf.getId();
            // The click handlers select a shelf by its position in ShelfInfo, looked up by shelf
            // id. The adapter index can differ from that position while a search filter is active.
            final int pos = ShelfInfo.getInstance().getPositionUseShelfByShelfId(shelfId);
            String shelfName = shelf.getShelfName();
            itemViewHolder.tvTitle.setText(shelfName);

            // Only the value 1 shows the locked icon. Every other value shows the unlocked one.
            if (1 == shelf.getHasLock()) {
                itemViewHolder.lockIcon.setImageResource(R.drawable.shelf_lock);
            } else {
                itemViewHolder.lockIcon.setImageResource(R.drawable.shelf_unlock);
            }
            // Rows are recycled, so each bind sets new listeners and replaces those left over from
            // the row's previous shelf.
            itemViewHolder.lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lock state of 0 opens lock setup. Any other value opens lock release.
                    if (true == mFragment.checkEditable(null)) {
                        // updateHasLock receives only the flag value, so the shelf has to be
                        // selected in the fragment before the dialog runs.
                        mFragment.selectShelf(pos);
                        // The event listener and shelf name are set on the shared controller
                        // before showDialog, so the dialog reports to the listener for this shelf.
                        LockShelfController lockController = LockShelfController.getInstance(mFragment.mActivity);
                        lockController.setShelfName(shelf.getShelfName());
                        if (0 == shelf.getHasLock()) {
                            lockController.setEventListener(new SetLockCertifiedListener(shelf.getShelfName()));
                            lockController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_SETTING);
                        } else {
                            lockController.setEventListener(new ReleaseLockCertifiedListener());
                            lockController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_RELEASE);
                        }
                    }
                }
            });
            // The lock toggle is enabled only when the fragment reports isRegistered.
            if(mFragment.isRegistered() == false)
                itemViewHolder.lockIcon.setEnabled(false);
            else
                itemViewHolder.lockIcon.setEnabled(true);

            itemViewHolder.modifyIcon.setImageResource(R.drawable.shelf_edit);
            itemViewHolder.modifyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (true == mFragment.checkEditable(null)) {
                        // The edit dialog works on the fragment's selected shelf, which is why
                        // selection comes first.
                        mFragment.selectShelf(pos);
                        mFragment.showEditDialog();
                    }
                }
            });

            itemViewHolder.deleteIcon.setImageResource(R.drawable.shelf_del_btn);
            itemViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A locked shelf must pass the lock dialog before it can be deleted. The
                    // editable check then runs in DeleteShelfLockCertifiedListener once that
                    // succeeds.
                    if (1 == shelf.getHasLock()) {
                        // Selecting the shelf is put off here. DeleteShelfLockCertifiedListener
                        // carries pos and selects it only after the lock dialog succeeds.
                        LockShelfController lockController = LockShelfController.getInstance(mFragment.mActivity);
                        lockController.setEventListener(new DeleteShelfLockCertifiedListener(pos));
                        lockController.setShelfName(shelf.getShelfName());
                        lockController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_DELETE);
                    } else {
                        if (true == mFragment.checkEditable(null)) {
                            mFragment.selectShelf(pos);
                            mFragment.showRemoveConfirmDialog();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // The exception is swallowed. If no listener is set, nothing at all reports the
            // failure, and the row keeps whatever was bound before the throw.
            if (listAdapterListener != null) {
                listAdapterListener.onErrorExit();
            }
        }
    }

    /**
     * The given list is copied, so reordering rows never touches the caller's list.
     */
    public ShelfEditRecyclerListAdapter(ShelfEditFragment fragment, int resourceId, ArrayList<BookShelfModel> objects, IDropListener dropListener) {
        super();
        mDropListener = dropListener;
        mFragment = fragment;
        mResource = resourceId;
        // mShelfsFilter starts as this same instance, so drags made before any search reorder
        // mList directly.
        mList = new ArrayList<>(objects);
        mShelfsFilter = mList;
    }

    @Override
    public int getItemCount() {
        // The count follows the visible rows. A search matching 2 of 10 shelves gives 2.
        return mShelfsFilter.size();
    }

    /**
     * Forwards the finished drag to the drop listener, which persists the order. Rows are only
     * swapped locally in onItemMove.
     */
    public void onDrop(int sourceIndex, int targetIndex) {
        mDropListener.onDrop(sourceIndex, targetIndex);
    }

    @Override
    public boolean onItemMove(int sourceIndex, int targetIndex) {

        // Out-of-range indices leave the list unchanged. It still returns true either way.
        if ((sourceIndex < mShelfsFilter.size()) && (targetIndex < mShelfsFilter.size())) {
            // Adjacent swaps shift the dragged item step by step and keep the order of the others.
            // For example, moving from 1 to 3 gives [a,b,c,d] → [a,c,d,b].
            if (sourceIndex < targetIndex) {
                for (int i = sourceIndex; i < targetIndex; i++) {
                    Collections.swap(mShelfsFilter, i, i + 1);
                }
            } else {
                // Moving up from 3 to 1: swapping 3 and 2 gives [a,b,d,c], then swapping 2 and 1
                // gives [a,d,b,c].
                for (int i = sourceIndex; i > targetIndex; i--) {
                    Collections.swap(mShelfsFilter, i, i - 1);
                }
            }
            // A single move notice matches the net effect of the swaps. When the two indices are
            // equal, no swap runs and the notice moves nothing.
            notifyItemMoved(sourceIndex, targetIndex);
        }
        // Returning true in every case reports the move as handled, even when nothing changed.
        return true;
    }

    /**
     * ネガティブボタン押下時にロック設定完了ダイアログのスキップ設定を保存するクラス。<br>
     * <br>
     */
    public class completeSetLockListener implements DialogInterface.OnClickListener {

        /**
         * Built only for the completion notice in SetLockCertifiedListener, where one class serves
         * both buttons.
         */
        private completeSetLockListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which){
            // The positive button falls through to default and saves nothing. Only the negative
            // button stores the skip setting.
            switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                    LockSettings.getInstance().setCompleteSetLockDialogSkip(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs after lock setup succeeds. It stores the lock flag, then shows a completion notice
     * unless the user turned that notice off.
     */
    public class SetLockCertifiedListener implements LockShelfListener {
        /**
         * Captured when the lock icon is clicked and used to fill the completion message.
         */
        private String mShelfName;

        public SetLockCertifiedListener(String shelfName) {
            super();
            mShelfName = shelfName;
        }

        @Override
        public void onNotifySuccess() {
            // The notice is shown only when storing the flag succeeds. A false result shows the
            // failure dialog in the else branch instead.
            if(true == mFragment.updateHasLock(1)){
                LockSettings.getInstance();
                // Reads the skip flag saved by completeSetLockListener.
                boolean isSkip = PreferenceManager2.getInstance().getBoolean2("COMPLETE_SET_LOCK_DIALOG_SKIP",
                        false, PreferenceKey.LOCK_SHELF_PREFERNCE);
                if (false == isSkip) {
                    String message = mFragment.mActivity.getString(R.string.complete_set_lock_message);
                    // String.format puts the shelf name into the resource string, so that string
                    // needs a matching format specifier.
                    message = String.format(message, mShelfName);

                    Logger2.trace();
                    AlertDialog.Builder ab = AlertDialogFactory.createBuilder(mFragment.mActivity)
                            .setTitle(R.string.complete_set_lock_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.dialog_button_ok, new completeSetLockListener())
                            .setNegativeButton(R.string.dialog_button_do_not_display, new completeSetLockListener());
                    ab.setOnKeyListener(new SearchKeyListener(0));
                    // The notice cannot be dismissed by a back-press or an outside tap. The user
                    // must pick one of the two buttons.
                    ab.setCancelable(false);
                    ab.create().show();
                }
            }else{
                // This failure dialog reuses the add/delete shelf failure strings and, unlike the
                // completion notice, stays cancelable.
                Context context = mFragment.mActivity;
                String message = context.getString(R.string.add_delete_shelf_failure_message);
                Logger2.trace();
                AlertDialog.Builder ab = AlertDialogFactory.createBuilder(context);
                ab.setTitle(R.string.add_delete_shelf_failure_title);
                ab.setMessage(message);
                ab.setPositiveButton(R.string.dialog_button_ok, null);
                ab.create().show();
            }
        }

        /**
         * A cancelled lock setup changes nothing, and the shelf stays selected in the fragment.
         */
        @Override
        public void onNotifyCancel() {
        }

    }

    /**
     * Runs after lock release succeeds. It clears the lock flag and shows a message only when the
     * update fails.
     */
    public class ReleaseLockCertifiedListener implements LockShelfListener {

        /**
         * Only the lock icon's click handler creates this listener, for shelves whose lock state
         * is not 0.
         */
        private ReleaseLockCertifiedListener() {
        }

        @Override
        public void onNotifySuccess() {
            // Success shows no message. A dialog appears only when clearing the flag fails.
            if(false == mFragment.updateHasLock(0)) {
                Context context = mFragment.mActivity;
                String message = context.getString(R.string.add_delete_shelf_failure_message);
                Logger2.trace();
                AlertDialog.Builder ab = AlertDialogFactory.createBuilder(context);
                ab.setTitle(R.string.add_delete_shelf_failure_title);
                ab.setMessage(message);
                ab.setPositiveButton(R.string.dialog_button_ok, null);
                ab.create().show();
            }
        }

        @Override
        public void onNotifyCancel() {
        }
    }

    /**
     * The position is captured at bind time. After authentication it selects that shelf and starts
     * deletion, if the fragment is still editable.
     */
    public class DeleteShelfLockCertifiedListener implements LockShelfListener {
        /**
         * This is the shelf's ShelfInfo position from bind time, not its adapter row index.
         */
        private int mPosition;

        public DeleteShelfLockCertifiedListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public void onNotifySuccess() {
            // The editable check runs again here, because it was skipped before the lock dialog on
            // this path.
            if (true == mFragment.checkEditable(null)) {
                mFragment.selectShelf(mPosition);
                // Unlike an unlocked delete, this path starts deletion straight away, with no
                // showRemoveConfirmDialog step.
                mFragment.startDeleteShelfThread();
            }
        }

        /**
         * Cancelling leaves the shelf untouched and unselected.
         */
        @Override
        public void onNotifyCancel() {
        }
    }
}
