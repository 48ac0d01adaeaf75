/*
 * Adapts a list of BookTitleModelSmall entries to a ListView in which each entry is either a
 * category header or a book row with a checkbox. getView takes the inflater from the parent,
 * builds or reuses a row for the entry's view type, and fills it in. A book row's checkbox shows
 * as checked when its contents ID is in the list passed to setCheckedIds. Tapping a checkbox works
 * out the opposite state and reports it, with the position, to the OnCheckedChangedListener. The
 * adapter never edits the checked-ID list itself, so its owner must update that list for later
 * redraws to match.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * チェック付き書籍一覧のAdapterクラス
 */
public class KeepListAdapter extends android.widget.BaseAdapter {

    /**
     * Assigned on every getView call; both row builders use it, so they may only run from getView
     * after that assignment.
     */
    protected LayoutInflater mLayoutInflater = null;

    /**
     * Held by reference and not copied; every position passed to the adapter indexes into this
     * list.
     */
    private ArrayList<BookTitleModelSmall> mBooks = null;

    private OnCheckedChangedListener mCheckListener = null;

    /**
     * Null until setCheckedIds is called; while it is null, every book row shows as unchecked and
     * any toggle reports false.
     */
    private ArrayList<String> mCheckedIds = null;

    /**
     * Cached on each row through setTag; only the fields for that row's type are set, and the
     * others are null.
     */
    public static class ViewHolder {
        TextView bookTitle;
        TextView bookAuthor;
        CheckBox saveCheckBox;
        TextView categoryText;
    }

    public void toggleCheck(final int position) {
        toggleCheck(position, true);
    }

    /**
     * Derives the new state from the current one: with checked IDs ["A"], a book with ID "A" gives
     * checked=false and a book with ID "B" gives true.
     */
    private void toggleCheck(final int position, final boolean notify) {
        boolean checked = false;
        if (null == mCheckedIds) {
            // nop.
        } else if (mCheckedIds.contains(mBooks.get(position).getContentsID())) {
            checked = false;
        } else {
            checked = true;
        }

        // Skipped for checkbox taps, where the CheckBox has already switched its own state.
        if (notify) {
            notifyDataSetChanged();
        }

        if (null != mCheckListener) {
            mCheckListener.onCheckedChanged(position, checked);
        }
    }

    /**
     * Called by the row checkbox handler; it passes notify=false so the list is not redrawn on
     * each tap.
     */
    public static void toggleCheckSilently(final KeepListAdapter adapter, final int position) {
        adapter.toggleCheck(position, false);
    }

    /**
     * コンストラクタ
     *
     * @param books
     *            リスト枠内の書籍情報
     */
    public KeepListAdapter(ArrayList<BookTitleModelSmall> books) {
        mBooks = books;
    }

    /**
     * カテゴリタイトル表示
     *
     * @param holder
     *            ViewHolder
     * @return リスト行
     */
    private View createCategoryTitle(ViewHolder holder) {
        // Header rows drop click and long-click handling, and only categoryText is bound for them.
        View rowView = this.mLayoutInflater.inflate(R.layout.shelf_custom_list_category, null);
        rowView.setOnClickListener(null);
        rowView.setOnLongClickListener(null);
        rowView.setLongClickable(false);
        holder.bookTitle = null;
        holder.bookAuthor = null;
        holder.saveCheckBox = null;
        holder.categoryText = (TextView) rowView.findViewById(R.id.shelf_custom_list_category_textview_1);
        holder.categoryText.setSingleLine(true);
        holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
        return rowView;
    }

    /**
     * リスト表示
     *
     * @param holder
     *            ViewHolder
     * @return リスト行
     */
    private View createListView(ViewHolder holder) {
        // Book rows bind the title, author and checkbox, and categoryText stays null.
        View rowView = this.mLayoutInflater.inflate(R.layout.shelf_book_list_item_for_edit_halfdisplay, null);
        holder.bookTitle = (TextView) rowView.findViewById(R.id.BookListItemForEdit_BookTitle_HalfDisplay);
        holder.bookAuthor = (TextView) rowView.findViewById(R.id.BookListItemForEdit_BookAuthor_HalfDisplay);
        holder.saveCheckBox = (CheckBox) rowView.findViewById(R.id.m_save_check);
        holder.categoryText = null;
        return rowView;
    }

    /**
     * リストのアイテム数を取得する。
     */
    @Override
    public int getCount() {
        return mBooks.size();
    }

    /**
     *
     * 指定位置のアイテムを返す。
     *
     * @param position
     *            リストの位置
     * @return 指定位置のアイテム
     */
    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    /**
     * 指定位置のIDを返す。
     *
     * @param position
     *            リストの位置
     * @return 指定位置のID
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when entries are inserted or removed.
        return position;
    }

    /**
     * 指定位置のアイテムViewのタイプを返す。
     * 0：タイトル部分
     * 1：カテゴリ部分
     * @return 指定位置のアイテムViewのタイプ
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 1 for category headers and 0 for books, and falls back to 0 when the list is
        // null or the position is past its end.
        if (null != mBooks) {
            if (position < mBooks.size()) {
                return mBooks.get(position).isCategoryTitle() ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * アイテムViewのタイプ数を返す。
     *
     * @return アイテムViewのタイプ数
     */
    @Override
    public int getViewTypeCount() {
        // Two types let the ListView hand back a convertView only of the same type, so the
        // ViewHolder cast in getView matches the layout.
        return 2;
    }

    /**
     * 指定位置のアイテムViewを返す。
     *
     * @param position
     *            リストの位置
     * @return 指定位置のアイテムView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Refreshed on each call from the parent's context, before any row is inflated.
        this.mLayoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        View rowView = null;
        if (null == convertView) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                rowView = createListView(holder);
                rowView.setOnTouchListener(null);
                // Only newly inflated book rows get this background and touch-listener reset;
                // reused rows keep their earlier setup.
                rowView.setBackgroundResource(R.drawable.deter_code_5dp_shelf_bg);
            } else {
                rowView = createCategoryTitle(holder);
            }
            rowView.setTag(holder);
        } else {
            // A recycled row already carries a holder of the matching type, because of
            // getViewTypeCount.
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        BookTitleModelSmall data = mBooks.get(position);
        String contensID = mBooks.get(position).getContentsID();
        // A header with no contents ID shows empty text.
        if (null == contensID) {
            contensID = "";
        }

        if (null != mBooks) {
            if (position < mBooks.size()) {
                if (getItemViewType(position) == 0) {
                    holder.bookTitle.setText(data.getContentsName());
                    holder.bookAuthor.setText(StringUtil.formatAuthorName(data.getAuthorName()));
                    boolean check = false;
                    if (null == mCheckedIds) {
                        // nop.
                    } else {
                        check = mCheckedIds.contains(mBooks.get(position).getContentsID());
                    }
                    holder.saveCheckBox.setChecked(check);
                    // The position is stored on the view because the same CheckBox is reused for
                    // other positions; the click handler reads the current tag rather than a
                    // captured index.
                    holder.saveCheckBox.setTag(Integer.valueOf(position));
                    holder.saveCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = ((Integer) v.getTag()).intValue();
                            KeepListAdapter.toggleCheckSilently(KeepListAdapter.this, position);
                        }
                    });
                } else {
                    // Header rows show the entry's contents ID as their label.
                    holder.categoryText.setText(contensID);
                }
            }
        }
        return rowView;
    }

    /**
     * 選択中のIDを設定する。
     * @param ids 選択中のID
     */
    public void setCheckedIds(ArrayList<String> ids) {
        // Kept by reference; the next getView or toggle reads its current contents.
        mCheckedIds = ids;
    }

    /**
     * チェック変更Listenerを設定する。
     * @param listener チェック変更Listener
     */
    public void setOnCheckedChangeListener(OnCheckedChangedListener listener) {
        mCheckListener = listener;
    }
}
