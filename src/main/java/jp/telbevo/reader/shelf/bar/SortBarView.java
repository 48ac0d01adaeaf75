/*
 * Wraps an inflated sort bar layout holding fourteen sort buttons, and lets callers show the
 * subset that fits a given list type, attach a click handler to each button and mark one button as
 * selected. The constructor looks up every button once and keeps it in a field. changeSortBarType
 * then toggles their visibility and some backgrounds, and the set*Event methods wire and enable
 * the handlers. Selection is kept twice: as the View selected state on the buttons and as the id
 * in mSelectedId. Callers therefore clear with setAllUnSelected before calling setSelected, so
 * that only one button stays marked. The bar starts GONE, and the caller must make it visible.
 */
package jp.telbevo.reader.shelf.bar;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.telbevo.reader.R;

/**
 * The inflated layout is the only child of this FrameLayout, so this view's visibility hides or
 * shows the whole bar.
 */
public class SortBarView extends FrameLayout {

	/**
	 * Root of the inflated sort_bar layout; every button lookup, including the lookup by id in
	 * setSelected, searches under it.
	 */
	private FrameLayout mSortBarLayout = null;

	/**
	 * Inner bar that receives the minimum height and the touch-swallowing listener.
	 */
	private LinearLayout mSortBar = null;
	/**
	 * Each button field is null when the layout has no view with the matching id; the set*Event
	 * methods check for that, while changeSortBarType and setAllUnSelected assume every button is
	 * present.
	 */
	private LinearLayout mTitleButton = null;
	private LinearLayout mAuthorButton = null;
	private LinearLayout mPurchaseButton = null;
	private LinearLayout mGenreButton = null;
	private LinearLayout mShelfButton = null;
	private LinearLayout mDateButton = null;
	private LinearLayout mSizeButton = null;
	private LinearLayout mReadingButton = null;

	private LinearLayout mDlSizeButton = null;
	private LinearLayout mDlStartDateButton = null;
	private LinearLayout mRelationButton = null;
	private LinearLayout mSalesButton = null;
	private LinearLayout mNewButton = null;

	private LinearLayout mLastDtOpenButton = null;
	/**
	 * Id of the button last passed to setSelected, or -1 when none is selected; only setSelected
	 * and setAllUnSelected change it.
	 */
	private int mSelectedId = -1;

	/**
	 * Kept for loading the tab background drawables in changeSortBarType.
	 */
	private Activity mActivity;

	/**
	 * Names the list screens the bar serves; changeSortBarType maps each constant to its own set
	 * of visible buttons, for example SORT_TYPE_DOWNLOADED leaves only the DlStartDate and DlSize
	 * buttons showing.
	 */
	public static enum SORT_BAR_TYPE {
		SORT_TYPE_ALL, SORT_TYPE_SHELF, SORT_TYPE_SAMPLE, SORT_TYPE_KEEP, SORT_TYPE_SEARCH, SORT_TYPE_BOOKMARK, SORT_TYPE_FREE_HISTORY, SORT_TYPE_DOWNLOADED, SORT_TYPE_STORE, SORT_TYPE_UNPURCHASED_SEQUEL
	};

	public SortBarView(Activity activity) {
		super(activity);
		mActivity = activity;
		// レイアウト
		mSortBarLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.sort_bar, null);
		mSortBar = (LinearLayout) mSortBarLayout.findViewById(R.id.sort_bar);
		// Reads the dimension in pixels, stores it in mMinHeight and applies it as the bar's
		// minimum height in one step.
		mSortBar.setMinimumHeight(mMinHeight = activity.getResources().getDimensionPixelSize(R.dimen.sort_bar_height));
		// A ViewGroup dispatches a touch to its children before its own listener, so the buttons
		// still get their touches and only touches that no child consumes reach this listener.
		mSortBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// ソートバーの下のビューにタッチイベントが流れるのを阻止
				return true;
			}
		});
		mTitleButton = (LinearLayout) mSortBarLayout.findViewById(R.id.title_button);
		mAuthorButton = (LinearLayout) mSortBarLayout.findViewById(R.id.author_button);
		mPurchaseButton = (LinearLayout) mSortBarLayout.findViewById(R.id.purchase_button);
		mGenreButton = (LinearLayout) mSortBarLayout.findViewById(R.id.genre_button);
		mShelfButton = (LinearLayout) mSortBarLayout.findViewById(R.id.shelf_button);
		mDateButton = (LinearLayout) mSortBarLayout.findViewById(R.id.date_button);
		mSizeButton = (LinearLayout) mSortBarLayout.findViewById(R.id.size_button);
		mReadingButton = (LinearLayout) mSortBarLayout.findViewById(R.id.reading_button);

		mDlSizeButton = (LinearLayout) mSortBarLayout.findViewById(R.id.dl_size_button);
		mDlStartDateButton = (LinearLayout) mSortBarLayout.findViewById(R.id.dl_startdate_button);
		mRelationButton = (LinearLayout) mSortBarLayout.findViewById(R.id.relation_button);
		mSalesButton = (LinearLayout) mSortBarLayout.findViewById(R.id.sales_button);
		mNewButton = (LinearLayout) mSortBarLayout.findViewById(R.id.new_button);

		mLastDtOpenButton = (LinearLayout) mSortBarLayout.findViewById(R.id.last_dt_open_button);
		addView(mSortBarLayout);
		// Starts hidden; callers set it visible after choosing a type.
		setVisibility(View.GONE);
	}

	/**
	 * Sets the visibility of all fourteen buttons for the given type and swaps a few backgrounds.
	 * The type must not be null, because switching on a null enum throws NullPointerException.
	 * Backgrounds are not reset on each call: a background swapped by one case stays until a later
	 * case sets it again.
	 */
	public void changeSortBarType(SORT_BAR_TYPE type) {
		switch (type) {
		case SORT_TYPE_ALL:
			mDlStartDateButton.setVisibility(View.VISIBLE);
			mPurchaseButton.setVisibility(View.VISIBLE);
			mDateButton.setVisibility(View.VISIBLE);
			mReadingButton.setVisibility(View.VISIBLE);
			mLastDtOpenButton.setVisibility(View.VISIBLE);
			mRelationButton.setVisibility(View.VISIBLE);
			// This case puts the plain tab background back on seven buttons only; the title,
			// author, genre and shelf buttons keep whatever background an earlier call gave them.
			mPurchaseButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mDateButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mReadingButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mLastDtOpenButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mRelationButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));

			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.VISIBLE);
			mGenreButton.setVisibility(View.VISIBLE);
			mSalesButton.setVisibility(View.VISIBLE);
			mSizeButton.setVisibility(View.VISIBLE);
			mDlSizeButton.setVisibility(View.VISIBLE);
			mDlSizeButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mSizeButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg));
			mNewButton.setVisibility(View.VISIBLE);
			break;
		// Shows only the LastDtOpen, title and author buttons, with the author tab on the down
		// background.
		case SORT_TYPE_UNPURCHASED_SEQUEL:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.VISIBLE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.GONE);
			mNewButton.setVisibility(View.GONE);
			mAuthorButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg_down));
			break;
		case SORT_TYPE_SHELF:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.VISIBLE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.VISIBLE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.VISIBLE);
			mDlSizeButton.setVisibility(View.GONE);
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_SAMPLE:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			// Shows title, author, genre and size, with the title tab switched to the rest
			// background.
			mTitleButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg_rest));
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.VISIBLE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.VISIBLE);
			mDlSizeButton.setVisibility(View.GONE);
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_KEEP:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.VISIBLE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.VISIBLE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.GONE);
			// Shows date, title, author and genre, with the genre tab on the down background.
			mGenreButton.setBackgroundDrawable(mActivity.getDrawable(R.drawable.sortbar_tab_bg_down));
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_SEARCH:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.VISIBLE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.VISIBLE);
			mGenreButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.VISIBLE);
			mDlSizeButton.setVisibility(View.GONE);
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_BOOKMARK:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.VISIBLE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.VISIBLE);
			mGenreButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.GONE);
			// Shows purchase, title, author and shelf; the shelf tab gets the down background from
			// its resource id, which has the same effect as loading the drawable first.
			mShelfButton.setBackgroundResource(R.drawable.sortbar_tab_bg_down);
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_FREE_HISTORY:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.VISIBLE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.VISIBLE);
			mAuthorButton.setVisibility(View.VISIBLE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.GONE);
			// Shows reading, title and author, with the author tab on the down background.
			mAuthorButton.setBackgroundResource(R.drawable.sortbar_tab_bg_down);
			mNewButton.setVisibility(View.GONE);
			break;
		case SORT_TYPE_DOWNLOADED:
			mDlStartDateButton.setVisibility(View.VISIBLE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.GONE);
			mTitleButton.setVisibility(View.GONE);
			mAuthorButton.setVisibility(View.GONE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.GONE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.VISIBLE);
			mNewButton.setVisibility(View.GONE);
			break;
		// Shows only the relation, sales and new buttons and changes no background.
		case SORT_TYPE_STORE:
			mDlStartDateButton.setVisibility(View.GONE);
			mPurchaseButton.setVisibility(View.GONE);
			mDateButton.setVisibility(View.GONE);
			mReadingButton.setVisibility(View.GONE);
			mLastDtOpenButton.setVisibility(View.GONE);
			mRelationButton.setVisibility(View.VISIBLE);
			mTitleButton.setVisibility(View.GONE);
			mAuthorButton.setVisibility(View.GONE);
			mShelfButton.setVisibility(View.GONE);
			mGenreButton.setVisibility(View.GONE);
			mSalesButton.setVisibility(View.VISIBLE);
			mSizeButton.setVisibility(View.GONE);
			mDlSizeButton.setVisibility(View.GONE);
			mNewButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Returns the id stored by setSelected, or -1 before any selection or after setAllUnSelected;
	 * it does not read the buttons' own selected state.
	 */
	public int getSelected() {
		return mSelectedId;
	}

	/**
	 * Clears the selected state on all fourteen buttons and resets the stored id; call it before
	 * setSelected, which marks a button without unmarking the others.
	 */
	public void setAllUnSelected() {
		mTitleButton.setSelected(false);
		mAuthorButton.setSelected(false);
		mPurchaseButton.setSelected(false);
		mGenreButton.setSelected(false);
		mShelfButton.setSelected(false);
		mDateButton.setSelected(false);
		mSizeButton.setSelected(false);
		mReadingButton.setSelected(false);
		mDlStartDateButton.setSelected(false);
		mDlSizeButton.setSelected(false);
		mRelationButton.setSelected(false);
		mSalesButton.setSelected(false);
		mNewButton.setSelected(false);
		mLastDtOpenButton.setSelected(false);
		mSelectedId = -1;
	}

	/**
	 * Each set*Event method follows the same pattern: it returns early when the button was not
	 * found in the layout, and otherwise attaches the handler and enables the button.
	 * setOnClickListener also makes the view clickable, so even a null handler leaves the button
	 * clickable.
	 */
	public void setAuthorButtonEvent(OnClickListener eventHandler) {
		if (mAuthorButton == null)
			return;
		mAuthorButton.setOnClickListener(eventHandler);
		mAuthorButton.setEnabled(true);
	}

	/**
	 * Same pattern for the DlSize button, which is visible only for SORT_TYPE_ALL and
	 * SORT_TYPE_DOWNLOADED.
	 */
	public void setDLSizeButtonEvent(OnClickListener eventHandler) {
		if (mDlSizeButton == null)
			return;
		mDlSizeButton.setOnClickListener(eventHandler);
		mDlSizeButton.setEnabled(true);
	}

	public void setDateButtonEvent(OnClickListener eventHandler) {
		if (mDateButton == null)
			return;
		mDateButton.setOnClickListener(eventHandler);
		mDateButton.setEnabled(true);
	}

	/**
	 * Same pattern for the DlStartDate button, which is visible only for SORT_TYPE_ALL and
	 * SORT_TYPE_DOWNLOADED.
	 */
	public void setDlStartDateButtonEvent(OnClickListener eventHandler) {
		if (mDlStartDateButton == null)
			return;
		mDlStartDateButton.setOnClickListener(eventHandler);
		mDlStartDateButton.setEnabled(true);
	}

	public void setGenreButtonEvent(OnClickListener eventHandler) {
		if (mGenreButton == null)
			return;
		mGenreButton.setOnClickListener(eventHandler);
		mGenreButton.setEnabled(true);
	}

	/**
	 * Unlike its siblings, the name has no "Button", but it wires the LastDtOpen button in the
	 * same way.
	 */
	public void setLastDtOpenEvent(OnClickListener eventHandler) {
		if (mLastDtOpenButton == null)
			return;
		mLastDtOpenButton.setOnClickListener(eventHandler);
		mLastDtOpenButton.setEnabled(true);
	}

	public void setNewButtonEvent(OnClickListener eventHandler) {
		if (mNewButton == null)
			return;
		mNewButton.setOnClickListener(eventHandler);
		mNewButton.setEnabled(true);
	}

	public void setPurchaseButtonEvent(OnClickListener eventHandler) {
		if (mPurchaseButton == null)
			return;
		mPurchaseButton.setOnClickListener(eventHandler);
		mPurchaseButton.setEnabled(true);
	}

	public void setReadingButtonEvent(OnClickListener eventHandler) {
		if (mReadingButton == null)
			return;
		mReadingButton.setOnClickListener(eventHandler);
		mReadingButton.setEnabled(true);
	}

	/**
	 * Same pattern for the relation button, which is visible only for SORT_TYPE_ALL and
	 * SORT_TYPE_STORE.
	 */
	public void setRelationButtonEvent(OnClickListener eventHandler) {
		if (mRelationButton == null)
			return;
		mRelationButton.setOnClickListener(eventHandler);
		mRelationButton.setEnabled(true);
	}

	public void setSalesButtonEvent(OnClickListener eventHandler) {
		if (mSalesButton == null)
			return;
		mSalesButton.setOnClickListener(eventHandler);
		mSalesButton.setEnabled(true);
	}

	/**
	 * Overloads View.setSelected(boolean) rather than overriding it, so this int version marks one
	 * child button, not the bar itself. The id must belong to a view inside the inflated layout;
	 * otherwise findViewById returns null and the call throws NullPointerException. Buttons that
	 * are GONE are still found and marked.
	 */
	public void setSelected(int sortButtonId) {
		mSelectedId = sortButtonId;
		(mSortBarLayout.findViewById(sortButtonId)).setSelected(true);
	}

	public void setShelfButtonEvent(OnClickListener eventHandler) {
		if (mShelfButton == null)
			return;
		mShelfButton.setOnClickListener(eventHandler);
		mShelfButton.setEnabled(true);
	}

	public void setSizeButtonEvent(OnClickListener eventHandler) {
		if (mSizeButton == null)
			return;
		mSizeButton.setOnClickListener(eventHandler);
		mSizeButton.setEnabled(true);
	}

	public void setTitleButtonEvent(OnClickListener eventHandler) {
		if (mTitleButton == null)
			return;
		mTitleButton.setOnClickListener(eventHandler);
		mTitleButton.setEnabled(true);
	}

	/**
	 * Declared last, but its initialiser runs before the constructor body, so the value assigned
	 * in the constructor is the one that stays.
	 */
	private int mMinHeight = 0;
}
