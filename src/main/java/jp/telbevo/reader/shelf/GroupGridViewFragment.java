/*
 * Shows the books of one shelf group as a grid with a title bar and a select bar. The constructor
 * prepares contents in a fixed order: view data, then the column count, then contents moved by
 * that count, then empty filler entries; a configuration change redoes the filler step.
 * getFragmentView leaves the screen when contents are empty, and getGridViewAdapter wraps
 * mContents in a GroupGridViewFragmentAdapter. onRefresh reloads the list and clears it when no
 * element still has a purchase date.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.bar.SelectBarController;

public class GroupGridViewFragment extends GroupViewFragmentBase {
    public static final int THUMBNAIL_UNIT_WIDTH = 92;
    public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;
    public int mColumnNum;

    public GroupGridViewFragment(int fragmentViewType, int _currentShelfId, String shelfName, BSFragmentActivity activity) {
        super(fragmentViewType, activity, _currentShelfId, shelfName, true);
        // The column count starts at 0 and is computed only after initializeViewData; it then
        // drives how contents are moved.
        this.mColumnNum = 0;
        initializeViewData();
        this.mColumnNum = getColumnNum();
        moveContentsData(this.mColumnNum);
        // The next-stage count is capped: if it exceeds the column count it drops to 2, so 4 with
        // 3 columns becomes 2.
        if (this.mNextStageNum > this.mColumnNum) {
            this.mNextStageNum = 2;
        }
        insertEmptyData();
        this.mCurrentShelfId = _currentShelfId;
    }

    public void createContentsView(boolean isNetworkConnecting, BSFragmentActivity.STATUS errorStatus, ArrayList<BookTitleModelSmall> arrayList) {
        createGroupGridView(this.mShelfBooks);
        if (this.mSelectBar != null) {
            boolean isSortBarVisible = false;
            // True when there is no sort bar or it is hidden.
            if (this.mSortBar == null || !this.mSortBar.isBarVisible()) {
                isSortBarVisible = true;
            }
            // The select bar is visible only with a network connection and at least one content.
            this.mSelectBar.setBarVisible(isNetworkConnecting && this.mContents.size() > 0, isSortBarVisible);
        }
    }

    public View getFragmentView() {
        // With nothing to show, this triggers the back action and returns null, so callers must
        // handle a null view.
        if (this.mContents == null || this.mContents.size() <= 0) {
            this.mActivity.onBackKeyPressed();
            return null;
        }
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.shelf_group_content_grid_view, null);
        rootView.findViewById(R.id.frameLayout_grid).setBackgroundResource(R.color.bg_group_inside_face);
        TextView titleText = rootView.findViewById(R.id.group_title_text);
        int i = 0;
        int i2 = 0;
        // Use the first non-empty title, preferring the temporary contents
        while (i2 < this.mTempContents.size()) {
            String contentTitle = (String) this.mTempContents.get(i2).getTitle();
            if (contentTitle == null || "".equals(contentTitle)) {
                i2++;
            } else {
                titleText.setText(contentTitle);
                break;
            }
        }
        // Falls back to the main contents only when no temporary content supplied a title; if
        // neither has one, the title stays as inflated.
        if ("".equals(titleText.getText())) {
            while (i < this.mContents.size()) {
                String contentTitle2 = this.mContents.get(i).getTitle();
                if (contentTitle2 == null || "".equals(contentTitle2)) {
                    i++;
                } else {
                    titleText.setText(contentTitle2);
                    break;
                }
            }
        }
        titleText.setSelected(true);
        rootView.findViewById(R.id.btn_title_back).setOnClickListener(this);
        rootView.findViewById(R.id.group_title_back).setOnTouchListener(this);
        rootView.setOnTouchListener(this);
        // A new select bar is created on each call and wired to the group-shelf select buttons.
        this.mSelectBar = new SelectBarController(this.mActivity, (ViewGroup) rootView.findViewById(R.id.frameLayout_grid_selectbar));
        this.mSelectBar.setEventListener(new GroupShelfSelectButtonListener());
        return rootView;
    }

    /**
     * Both the context and the list argument are ignored: the adapter always wraps mContents, is
     * kept in mAdapter, and the second-stage flag is reset.
     */
    public GroupGridViewFragmentAdapter getGridViewAdapter(Context context, ArrayList<BookTitleModelSmall> arrayList, AbstractBSBaseFragment abstractBSBaseFragment) {
        this.mIsSecondStage = false;
        this.mAdapter = new GroupGridViewFragmentAdapter(getActivity(), this.mContents, abstractBSBaseFragment);
        return (GroupGridViewFragmentAdapter) this.mAdapter;
    }

    public boolean isMagazine() {
        return this.mNoPurchaseContents.isMagazine();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Filler entries are rebuilt after the base class handles the change, and then the adapter
        // is refreshed if one exists.
        insertEmptyData();
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public void onRefresh() {
        refreshContentsList();
        createGroupGridView(this.mShelfBooks);
        // Runs only when contents exist and an adapter is attached; the scan stops at the first
        // element whose book has a purchase date.
        if (!(this.mContents == null || this.mContents.size() <= 0 || this.mAdapter == null)) {
            boolean isBookDelete = true;
            Iterator it = this.mContents.iterator();
            while (it.hasNext()) {
                BookTitleModel book = getBookTitleModel((GroupViewContentsArrayElement) it.next());
                if (book != null && book.getPurchaseDate() != null) {
                    isBookDelete = false;
                    break;
                }
            }
            // No purchased book is left in the group: drop the contents
            if (isBookDelete) {
                this.mContents.clear();
                this.mAdapter.updateBooks();
            }
            this.mAdapter.notifyDataSetChanged();
        }
        // The base refresh runs last, after the contents and adapter are updated.
        super.onRefresh();
    }

    /**
     * Long taps on thumbnails do nothing in this view.
     */
    public void onThumbnailLongTap(View v) {
    }
}
