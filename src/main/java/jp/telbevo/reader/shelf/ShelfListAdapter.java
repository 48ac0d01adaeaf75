/*
 * Supplies a list view with bookshelf rows, each showing the shelf's icon, name and book count,
 * and lets the rows be narrowed by shelf name. The constructor takes the full shelf list from
 * ShelfInfo into mShelfs. mShelfsFilter holds the rows currently shown, and getCount and getView
 * read only that list. The Filter from getFilter builds a matching subset from mShelfs, and
 * publishResults swaps it in and redraws. refreshDataAfterClearKeySearch puts the full list back.
 * Row clicks, binding failures and reloads after a search are reported through the listener set by
 * setShelfListAdapterListener.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.display.Logger2;
import app.error.DatabaseException;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;

/**
 * Only the context and layout are passed to super, so ArrayAdapter's own item list stays empty;
 * counts and rows come from this class's fields instead.
 */
public class ShelfListAdapter extends ArrayAdapter<BookShelfModel> {
    private static final String LOG_TAG = ShelfListAdapter.class.getSimpleName();

    /**
     * Layout resource inflated for every row that getView cannot recycle.
     */
    private int mResourceId = 0;
    private LayoutInflater mInflater = null;
    private ShelfInfo mShelfInfo = null;

    /**
     * シェルフリスト
     */
    private ArrayList<BookShelfModel> mShelfs = null;
    private int mKeepNum = 0;
    /**
     * シェルフリスト(検索中表示用)
     */
    private ArrayList<BookShelfModel> mShelfsFilter = null;



    /**
     * Both list fields start as the same list object, so every shelf is shown until a filter
     * result is published.
     */
    public ShelfListAdapter(final Context context, final int resource, final ShelfInfo shelfInfo) {
        super(context, resource);
        Logger2.trace();
        this.mResourceId    = resource;
        this.mShelfInfo     = shelfInfo;
        mShelfsFilter = mShelfs = mShelfInfo.getSelectShelfList();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Caches the three child views of one row and is stored as the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    public static class ViewHolder {
        private ImageView imgBookShelf = null;
        private TextView tvTitleBookShelf = null;
        private TextView tvNumBook = null;

        public static ImageView getImgBookShelf(ViewHolder arg) {
            return arg.imgBookShelf;
        }

        public static TextView getTvNumBook(ViewHolder arg) {
            return arg.tvNumBook;
        }

        public static TextView getTvTitleBookShelf(ViewHolder arg) {
            return arg.tvTitleBookShelf;
        }

        public static void setImgBookShelf(ViewHolder arg, ImageView imageView) {
            arg.imgBookShelf = imageView;
        }

        public static void setTvNumBook(ViewHolder arg, TextView textView) {
            arg.tvNumBook = textView;
        }

        public static void setTvTitleBookShelf(ViewHolder arg, TextView textView) {
            arg.tvTitleBookShelf = textView;
        }
    }



    @Override
    public int getCount() {
        // Counts the shown list, so when 2 of 5 shelves match a search, the list shows 2 rows.
        return mShelfsFilter.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 引数のSHELF_TYPEに応じて冊数表示の色を返す
     * @param eAttr 本棚の種類
     * @return 色
     */
    private int getBookNumRectColor(BookShelfModel.SHELF_TYPE eAttr) {
        int resId;
        // SAMPLE and KEEPBOX shelves get their own colors, and every other type gets the default;
        // getView uses the result as the count's text color.
        switch (eAttr) {
            case SHELF_TYPE_SAMPLE:
                resId = R.color.bookshelf_sample_bookcount_background_color;
                break;
            case SHELF_TYPE_KEEPBOX:
                resId = R.color.bookshelf_keep_bookcount_background_color;
                break;
            default:
                resId = R.color.bookshelf_bookcount_background_color;
        }
        return getContext().getColor(resId);
    }


    /**
     * 検索機能
     *
     * @return 本棚名で絞り込むフィルタ
     */
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publishResults touches the shown list.
        return new Filter() {

            //フィルタリング実装
            @Override
            public FilterResults performFiltering(CharSequence prefix) {
                final String prefixString = (prefix.toString());
                ArrayList<BookShelfModel> result;

                // Empty search text restores all shelves by returning the full list itself rather
                // than a copy.
                if(!prefixString.isEmpty() && !prefixString.equals("")) {
                    ArrayList<BookShelfModel> shelf = new ArrayList<BookShelfModel>();

                    // Searches always scan the full list, not the currently shown subset, so
                    // narrowing and widening the text both work from every shelf.
                    for(BookShelfModel kw : getShelfs(ShelfListAdapter.this)) {
                        // 小文字に統一して比較
                        if(kw.getShelfName().toLowerCase().contains(prefixString.toLowerCase()) || kw.getShelfName().contains(prefix)) {
                            // Both sides are lowercased first, so a shelf named "Manga" matches
                            // "man" and "ANG", and matches keep the order of the full list.
                            shelf.add(kw);
                        }
                    }
                    // Only a local result is kept here; publishResults sets the adapter field
                    // from results.values.
                    result = shelf;
                } else {
                    // 全て表示
                    result = getShelfs(ShelfListAdapter.this);
                }

                // 実行した結果をFilterResultsで渡す
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                // The count mirrors the list size, for example 0 when nothing matches.
                filterResults.count  = result.size();

                return filterResults;
            }

            //フィルタ結果を反映する
            @Override
            public void publishResults(CharSequence prefix, FilterResults results) {
                // Replaces the shown list with the worker's result before redrawing, so getCount
                // and getView see the new rows.
                setShelfsFilter(ShelfListAdapter.this, (ArrayList<BookShelfModel>) results.values);
                notifyDataSetChanged();
                if(getShelfsFilter(ShelfListAdapter.this).size() != 0){  //検索条件に合致するものが０件で無い場合、且つリスナーが設定済みの場合はリスナーに通知する
                    if(getListAdapterListener(ShelfListAdapter.this) != null){
                        getListAdapterListener(ShelfListAdapter.this).onReloadListAfterSearch();
                    }
                }

            }
        };
    }



    /**
     * 検索キーなし状態で再表示
     */
    public void refreshDataAfterClearKeySearch(){
        // Restores the full list without running the filter, and unlike publishResults it notifies
        // the listener even when the list is empty.
        mShelfsFilter = mShelfs;
        notifyDataSetChanged();

        if(getListAdapterListener(ShelfListAdapter.this) != null){
            getListAdapterListener(ShelfListAdapter.this).onReloadListAfterSearch();
        }

    }





    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        Logger2.trace();
        View view = convertView;
        final ViewHolder holder;
        String shelf_name;
        String shelf_icon;
        int    shelf_num;
        int shelf_id;
        // A new row is inflated without a parent, and its child views are looked up once and kept
        // in the holder.
        if (view == null) {
            view = this.mInflater.inflate(this.mResourceId, null);
            holder = new ViewHolder();
            ViewHolder.setImgBookShelf(holder, (ImageView) view.findViewById(R.id.icon_book_shelf));
            ViewHolder.setTvTitleBookShelf(holder, (TextView) view.findViewById(R.id.tv_title_book_shelf));
            ViewHolder.setTvNumBook(holder, (TextView) view.findViewById(R.id.tv_num_book));
            // The tag is how the else branch gets the holder back when the row is reused.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            final BookShelfModel bookShelfModel = mShelfsFilter.get(position);
            shelf_icon = mShelfsFilter.get(position).getIcon();

            // The icon name stored on the shelf is turned into a drawable id through ShelfInfo's
            // map; if the map yields no id, unboxing fails and the outer catch reports the row.
            final int resId = ShelfInfo.getIconMap().get(shelf_icon);
            ViewHolder.getImgBookShelf(holder).setImageResource(resId);


            shelf_name = bookShelfModel.getShelfName();
            shelf_id = bookShelfModel.getId(); //本棚IDを取得
            try {
                //本棚の種類ごとに色を切り替えるのでここで取得する
                BookShelfModel.SHELF_TYPE eShelfAttribute= bookShelfModel.getAttribute();
                // The book count is queried from the database every time a row is bound, not
                // cached in the model.
                shelf_num = BookDatabase.getInstance().countShelfBooks(shelf_id); //本棚IDから表示されているアイテムに収録されている冊数を取得
                // Each bind resets the count area to the default width from the dimension
                // resources.
                ViewHolder.getTvNumBook(holder).getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_default_bookcount_area_width);
                ViewHolder.getTvNumBook(holder).setTextColor(getBookNumRectColor(eShelfAttribute));       //本棚の種類に応じた文字色
                ViewHolder.getTvNumBook(holder).setText(String.valueOf(shelf_num));
            } catch (DatabaseException e) {
                e.toString();
                Logger2.error();
                // Rethrown after logging, so the title and click handler of this row are not set.
                throw e;
            }

            ViewHolder.getTvTitleBookShelf(holder).setText(shelf_name);

            // The listener is looked up at click time, so one set after the row was drawn still
            // receives the selected shelf's id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListAdapterListener(ShelfListAdapter.this) != null) {
                        getListAdapterListener(ShelfListAdapter.this).onBookShelfSelected(bookShelfModel.getId());
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding leaves the row partly filled, but the view is still
            // returned; the listener hears of it only if one is set.
            if (listAdapterListener != null) {
                listAdapterListener.onErrorExit();
            }
        }

        return view;
    }

    /**
     * ShelfListAdapter用リスナー<br>
     */
    public interface ShelfListAdapterListener {
        /**
         * 「本棚」リストの1行(View)が選択された場合に発生するイベント。
         */
        void onBookShelfSelected(int id);

        /**
         * 行の表示中にエラーが発生した場合に発生するイベント。
         */
        void onErrorExit();

        /**
         * 検索後にリストが再表示された場合に発生するイベント。
         */
        void onReloadListAfterSearch();
    }

    /**
     * ShelfListAdapterListener保持
     */
    private ShelfListAdapterListener listAdapterListener;

    /**
     * These static accessors let the anonymous Filter read and replace the adapter's private lists
     * and listener.
     */
    public static ShelfListAdapterListener getListAdapterListener(ShelfListAdapter listAdapter) {
        return listAdapter.listAdapterListener;
    }


    public static ArrayList<BookShelfModel> getShelfs(ShelfListAdapter shelfListAdapter) {
        return shelfListAdapter.mShelfs;
    }

    public static ArrayList<BookShelfModel> getShelfsFilter(ShelfListAdapter shelfListAdapter) {
        return shelfListAdapter.mShelfsFilter;
    }

    /**
     * Only the reference is swapped; callers must call notifyDataSetChanged for the list to
     * redraw.
     */
    public static void setShelfsFilter(ShelfListAdapter shelfListAdapter, ArrayList<BookShelfModel> arrayList){
        shelfListAdapter.mShelfsFilter = arrayList;
    }





    /**
     * ShelfListAdapterListenerを設定する。
     */
    public void setShelfListAdapterListener(
            final ShelfListAdapterListener shelfListAdapterListener) {
        // Passing null turns off all callbacks, because every call site checks for null first.
        this.listAdapterListener = shelfListAdapterListener;
    }


}
