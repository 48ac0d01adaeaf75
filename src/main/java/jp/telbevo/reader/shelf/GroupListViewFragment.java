/*
 * Group shelf fragment that shows its books as a list. The constructor prepares the view data and
 * moves the first three contents in, and getListViewAdapter creates the adapter over mContents.
 * getFragmentView inflates the layout with a title, click and touch handlers, and a select bar. If
 * there are no contents, it triggers back navigation and returns null.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.bar.SelectBarController;

public class GroupListViewFragment extends GroupViewFragmentBase {
	/**
	 * 次の段階へ行く時の数
	 */
	private static final int NEXT_STAGE_NUM = 3;

	@Override
	public GroupListViewFragmentAdapter getListViewAdapter(Context context,
			ArrayList<BookTitleModelSmall> entry, AbstractBSBaseFragment thisObject) {
		// Clearing this flag lets the new adapter restart the staged loading. The adapter is built
		// on mContents, not on the entry argument.
		mIsSecondStage = false;
		mAdapter = new GroupListViewFragmentAdapter(context, mContents,
				thisObject);
		return (GroupListViewFragmentAdapter)mAdapter;
	}

	/**
	 * マガジングループ一覧用コンストラクタ．
	 */
	public GroupListViewFragment(int index, int shelfId, String groupId, BSFragmentActivity activity) {
		super(index, activity, shelfId, groupId, false);

		initializeViewData();
		moveContentsData(NEXT_STAGE_NUM);

		// A stage count above 3 is reduced to 2, so 5 becomes 2, while values up to 3 are kept.
		if (mNextStageNum > NEXT_STAGE_NUM) {
			mNextStageNum = 2;
		}

		mCurrentShelfId = shelfId;
	}

	@Override
	public void createContentsView(boolean isChangeOrder, BSFragmentActivity.STATUS status,
			ArrayList<BookTitleModelSmall> tmpContents) {

		createGroupListView(mShelfBooks);

		// セレクトバー表示
		if (mSelectBar != null) {
			// Sorting counts as allowed when there is no sort bar or the sort bar is hidden; the
			// select bar shows only when the order is being changed and contents exist.
			boolean isSort;
			if (mSortBar != null) {
				isSort = !mSortBar.isBarVisible();
			} else {
				isSort = true;
			}
			mSelectBar.setBarVisible(
					isChangeOrder
							&& mContents.size() > 0,
					isSort);
		}
	}

	@Override
	public void onRefresh() {
		// The contents list is refreshed before the base class handles the refresh.
		refreshContentsList();
		super.onRefresh();
	}

	/**
	 * フラグメントのビューを生成する
	 */
	@Override
	public View getFragmentView() {
		if (mContents != null && mContents.size() > 0) {
			View parent = getActivity().getLayoutInflater()
					.inflate(R.layout.home_group_list, null);

			TextView titleText = (TextView) parent
					.findViewById(R.id.common_title_text);
			// The title is the first non-empty one in mTempContents; only if none is found does it
			// fall back to mContents.
			for (int ii = 0; ii < mTempContents.size(); ii++) {
				String title = mTempContents.get(ii).getTitle();
				if (title != null && !"".equals(title)) {
					titleText.setText(title);
					break;
				}
			}
			if ("".equals(titleText.getText())) {
				for (int ii = 0; ii < mContents.size(); ii++) {
					String title = mContents.get(ii).getTitle();
					if (title != null && !"".equals(title)) {
						titleText.setText(title);
						break;
					}
				}
			}
			titleText.setSelected(true);

			parent.findViewById(R.id.list_mode_button).setOnClickListener(this);
			parent.findViewById(R.id.content_list_view).setOnTouchListener(
					this);
			parent.setOnTouchListener(this);

			ViewGroup selectBar = (ViewGroup) parent.findViewById(R.id.g_selectBarLayout);
			mSelectBar = new SelectBarController(mActivity, selectBar);
			GroupViewFragmentBase.GroupShelfSelectButtonListener groupListener = new GroupViewFragmentBase.GroupShelfSelectButtonListener();
			mSelectBar.setEventListener(groupListener);
			return parent;
		} else {
			// With no contents there is nothing to show, so the fragment backs out and returns
			// null.
			mActivity.onBackKeyPressed();
		}
		return null;
	}
}
