/*
 * Builds the grid cells of a group shelf, each showing a book thumbnail with a volume number,
 * status badges, an edit-mode checkbox and a download progress bar with a filter overlay. getView
 * reuses cells through a ViewHolder stored as the view's tag and resets every child view before
 * applying the book's state. It clears the shared fields mThumbnailStatusOver and
 * mThumbnailStatusAbove, calls getBookStatus, and then setGridIconStatus turns those fields into
 * badges. When the thumbnail reports its drawn bounds, the listener from
 * createOnNotifyImageUpdateListener moves the overlay views onto the image. Each bound cell also
 * advances the parent fragment's staged loading through startNextStage.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.display.DeviceUtil;
import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class GroupGridViewFragmentAdapter extends GroupViewFragmentBaseAdapter {
	/**
	 * フラグメントタグ保存用
	 */
	public static final String FRAGMENT_TAG = "group_grid_frag_adap";

	/**
	 * グリッドのサムネイルの表示サイズ(3X):幅
	 */
	public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;

	/**
	 * グリッドのサムネイルの表示サイズ(3X):高さ
	 */
	public static final int THUMBNAIL_UNIT_HEIGHT_3X = 186;

	/**
	 * グリッドのサムネイルの表示サイズ:幅
	 */
	public static final int THUMBNAIL_UNIT_WIDTH = 92;

	/**
	 * グリッドのサムネイルの表示サイズ:高さ
	 */
	public static final int THUMBNAIL_UNIT_HEIGHT = 122;
	
	/**
	 * Screen density scale, read once in the constructor; dip uses it to convert
	 * density-independent pixels to pixels.
	 */
	private float mDensity;

	/**
	 * コンテンツ一覧のViewに使用するViewホルダ．
	 */
	public static class ViewHolder {
		CheckBox saveCheckBox;
		ImageView statusIconNew;
		ImageView statusIconTimeLimit;
		ImageView statusBelowIcon;
		ProgressBar downloadProgressBar;
		RelativeLayout downloadFilter;
		ThumbnailView bookThumb;
		TextView bookTitle;
	}

	public GroupGridViewFragmentAdapter(Context context,
			ArrayList<GroupViewContentsArrayElement> contentsList,
			AbstractBSBaseFragment listener) {
		super(context, 0, contentsList, listener);

		// メンバ変数にインフレータをセット
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mDensity = mContext.getResources().getDisplayMetrics().density;

		BSFragmentActivity ac = listener.mActivity;

		// Tablets get the 3X thumbnail size of 144x186 and phones get 92x122, both written into
		// the shared mShelfLayoutInfo.
		if (DeviceUtil.isTablet()) {
			mShelfLayoutInfo.setGridThumbnailWidth(THUMBNAIL_UNIT_WIDTH_3X);
			mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT_3X);
		} else {
			mShelfLayoutInfo.setGridThumbnailWidth(THUMBNAIL_UNIT_WIDTH);
			mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT);
		}

		mResourceIdCheckBox = R.id.grid_cell_checkBox;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// These fields are shared by every cell, so they are cleared on each call; otherwise the
		// previous cell's status would carry over into this one.
		mThumbnailStatusOver = 0;
		mThumbnailStatusAbove = 0;
		mDownloadProgressBarDisp = false;
		View view;
		ViewHolder holder;
		BookTitleModel bookTitleModel = getBookTitleModel(position);
		// An item whose contents ID is "lead" always gets a freshly inflated lead layout with no
		// ViewHolder tag, so it is never reused as a normal cell.
		if (null != bookTitleModel && bookTitleModel.getContentsID().equals("lead")) {
			view = mLayoutInflater.inflate(((GroupGridViewFragment)mParent).mActivity.getLeadItemLayoutResouceId(),
					null);
		} else {
			// A convertView is reused only if it carries a ViewHolder tag; a recycled lead view
			// has none, so a normal cell is inflated instead.
			if (null != convertView && null != (ViewHolder) convertView.getTag()) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = mLayoutInflater.inflate(((GroupGridViewFragment)mParent).mActivity
						.getGroupItemLayoutResouceId(), null);
				holder = new ViewHolder();
				holder.saveCheckBox = (CheckBox) view
						.findViewById(R.id.grid_cell_checkBox);
				holder.statusIconNew = (ImageView) view
						.findViewById(R.id.grid_cell_status);
				holder.statusIconTimeLimit = (ImageView) view
						.findViewById(R.id.grid_cell_time_limit_status);				
				holder.statusBelowIcon = (ImageView) view
						.findViewById(R.id.grid_cell_coming_soon_status);
				holder.bookThumb = (ThumbnailView) view
						.findViewById(R.id.grid_cell_thumb);
				holder.bookTitle = (TextView) view
						.findViewById(R.id.grid_cell_title);
				holder.downloadProgressBar = (ProgressBar) view
						.findViewById(R.id.grid_cell_progressBar);
				holder.downloadFilter = (RelativeLayout) view
						.findViewById(R.id.grid_cell_download_filter);

				view.setTag(holder);
			}

			// A null model fills an empty slot: all children are hidden, the listeners are
			// cleared, and the early return skips startNextStage.
			if (null == bookTitleModel) {
				setViewVisibility(holder, View.INVISIBLE);
				view.setOnClickListener(null);
				view.setOnTouchListener(null);
				return view;
			}

			// A recycled cell may still be hidden, dimmed by a color filter or showing badges from
			// its last book, so all of that is undone before this book's state is applied.
			setViewVisibility(holder, View.VISIBLE);
			holder.bookThumb.setImageAlpha(255);
			holder.bookThumb.setColorFilter(null);

			holder.statusIconNew.setVisibility(View.INVISIBLE);
			holder.statusBelowIcon.setVisibility(View.INVISIBLE);
			holder.saveCheckBox.setChecked(false);
			holder.downloadFilter.setVisibility(View.INVISIBLE);
			holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);

			checkEditMode(holder.saveCheckBox, position,
					bookTitleModel.getContentsID());

			// getBookStatus must run before setGridIconStatus, because it supplies the status
			// fields that setGridIconStatus reads.
			getBookStatus(bookTitleModel);
			setGridIconStatus(holder, bookTitleModel);

			String expiration = bookTitleModel.getRead_expiration();
			if (null != expiration && !expiration.equals("")) {
				holder.statusIconTimeLimit.setVisibility(View.VISIBLE);
			} else {
				holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
			}
			
			// The filter overlay copies the progress bar's visibility, so it covers the thumbnail
			// only while a download is shown.
			setProgress(position, holder.downloadProgressBar, bookTitleModel);
			holder.downloadFilter.setVisibility(holder.downloadProgressBar
					.getVisibility());
			// The listener is attached before the thumbnail load starts, so the bounds report
			// reaches this holder's overlay views.
			holder.bookThumb
					.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
			ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb,
					bookTitleModel.getImageURL(), false);
			holder.bookThumb.setFrameBorder(1, 1);

			if (!((GroupGridViewFragment)mParent).isMagazine()) {
				setVolNo(holder, bookTitleModel.getDispOrder(), bookTitleModel.getVolNo());
			}

			// For contents that the activity is animating, the thumbnail and its badges stay
			// hidden.
			if (mParent.mActivity.isAnimateContents(bookTitleModel)) {
				holder.bookThumb.setVisibility(View.INVISIBLE);
				holder.bookThumb.setColorFilter(null);
				holder.saveCheckBox.setVisibility(View.INVISIBLE);
				holder.statusBelowIcon.setVisibility(View.INVISIBLE);
				holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
				holder.statusIconNew.setVisibility(View.INVISIBLE);
			}

			// While the download bar is visible, the badges are hidden so that only the bar and
			// filter cover the image.
			if (holder.downloadProgressBar.getVisibility() == View.VISIBLE) {
				if (null != holder.statusIconNew) {
					holder.statusIconNew.setVisibility(View.INVISIBLE);
				}
				holder.statusBelowIcon.setVisibility(View.INVISIBLE);
				holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
			}
		}

		// Both lead and normal cells get click, long-click and touch handlers; bookTitleModel is
		// non-null here because both paths require it.
		view.setOnClickListener(createOnClickListener(bookTitleModel
				.getContentsID(), position));
		view.setOnLongClickListener(createOnLongClickListener(
				bookTitleModel.getContentsID(), position));
		registerOnTouchListener(view);

		startNextStage(position);

		return view;
	}

	/**
	 * The lower badge uses mThumbnailStatusOver: 3 shows coming soon, 2 shows out of print and
	 * dims the thumbnail with mColorFilter, and 1 shows waiting for download. The upper badge uses
	 * mThumbnailStatusAbove: 1 shows new and 2 shows sale. Any other value leaves the badge
	 * hidden, as getView reset it.
	 */
	private void setGridIconStatus(final ViewHolder holder, BookTitleModel bookTitleModel) {
        if (mThumbnailStatusOver == 3) {
            holder.statusBelowIcon.setBackgroundResource(R.drawable.list_coming_soon);
            holder.statusBelowIcon.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 2) {
            holder.statusBelowIcon.setBackgroundResource(R.drawable.list_out_of_print);
			holder.statusBelowIcon.setVisibility(View.VISIBLE);
			holder.bookThumb.setColorFilter(mColorFilter);
        } else if (mThumbnailStatusOver == 1) {
            holder.statusBelowIcon.setBackgroundResource(R.drawable.grid_wait_download);
			holder.statusBelowIcon.setVisibility(View.VISIBLE);
        }

        if (mThumbnailStatusAbove == 1) {
        	BSFragmentActivity ac = mParent.mActivity;
        	if (DeviceUtil.isTablet()) {
                holder.statusIconNew.setBackgroundResource(R.drawable.new_tablet);
        	} else {
                holder.statusIconNew.setBackgroundResource(R.drawable.new_tablet);
        	}
            holder.statusIconNew.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusAbove == 2) {
        	BSFragmentActivity ac = mParent.mActivity;
        	if (DeviceUtil.isTablet()) {
                holder.statusIconNew.setBackgroundResource(R.drawable.sale_tablet);
        	} else {
                holder.statusIconNew.setBackgroundResource(R.drawable.sale_tablet);
        	}
            holder.statusIconNew.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Applies one visibility to all eight holder views at once, either to blank an empty slot or
	 * to restore a recycled cell.
	 */
	private void setViewVisibility(final ViewHolder holder, int visibility) {
		holder.saveCheckBox.setVisibility(visibility);
		holder.statusIconNew.setVisibility(visibility);
		holder.statusBelowIcon.setVisibility(visibility);
		holder.bookThumb.setVisibility(visibility);
		holder.bookTitle.setVisibility(visibility);
		holder.downloadProgressBar.setVisibility(visibility);
		holder.downloadFilter.setVisibility(visibility);
		holder.statusIconTimeLimit.setVisibility(visibility);
	}

	/**
	 * A positive dispOrder wins, so 5 gives "#5". Otherwise a non-empty volNo is parsed as an
	 * integer, so "03" gives "#3", and a non-numeric volNo throws NumberFormatException. If both
	 * are missing, the existing text is left unchanged.
	 */
	private void setVolNo(final ViewHolder holder, int dispOrder, String volNo) {
	    if (dispOrder > 0) {
	        holder.bookTitle.setText("#" + dispOrder);
	    } else if (!StringUtil.isEmpty(volNo)) {
	        holder.bookTitle.setText("#" + Integer.valueOf(volNo));
	    }
	}

	public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
		final OnNotifyImageUpdateListener listener = new OnNotifyImageUpdateListener() {
			@Override
			public void notifyImageUpdate(View view, int imageLeft, int imageTop,
					int imageRight, int imageBottom) {
				RelativeLayout.LayoutParams pbLp = (RelativeLayout.LayoutParams) holder.downloadProgressBar
						.getLayoutParams();
				// Centers the bar vertically on the image: with imageTop 10, imageBottom 190 and a
				// bar height of 20, topMargin is 10 + 90 - 10 = 90.
				pbLp.topMargin = imageTop + (imageBottom - imageTop) / 2 - pbLp.height / 2;
				pbLp.width = imageRight - imageLeft;
				holder.downloadProgressBar.setLayoutParams(pbLp);

				RelativeLayout.LayoutParams fLp = (RelativeLayout.LayoutParams) holder.downloadFilter
						.getLayoutParams();
				// The filter covers exactly the drawn image rectangle.
				fLp.topMargin = imageTop;
				fLp.leftMargin = imageLeft;
				fLp.width = imageRight - imageLeft;
				fLp.height = imageBottom - imageTop;
				holder.downloadFilter.setLayoutParams(fLp);
				
				if (null != holder.statusIconNew) {
					RelativeLayout.LayoutParams nLp = (RelativeLayout.LayoutParams) holder.statusIconNew
							.getLayoutParams();
					// The new or sale badge is placed at the image's top-right corner and
					// overhangs it by 2dp on the top and right.
					nLp.topMargin = imageTop - dip(2);
					nLp.leftMargin = imageRight - nLp.width + dip(2);
					holder.statusIconNew.setLayoutParams(nLp);
				}
				
				RelativeLayout.LayoutParams sLp = (RelativeLayout.LayoutParams) holder.statusBelowIcon
						.getLayoutParams();
				// The lower badge sits 4 raw pixels, not dip, inside the image's bottom-right
				// corner.
				sLp.topMargin = imageBottom - sLp.height - 4;
				sLp.leftMargin = imageRight - sLp.width - 4;
				holder.statusBelowIcon.setLayoutParams(sLp);

				RelativeLayout.LayoutParams cLp = (RelativeLayout.LayoutParams) holder.saveCheckBox
						.getLayoutParams();
				// The checkbox sits 4 pixels inside the bottom-left corner, and the time-limit
				// icon below reuses its left margin.
				cLp.topMargin = imageBottom - cLp.height - 4;
				cLp.leftMargin = imageLeft + 4;
				holder.saveCheckBox.setLayoutParams(cLp);

				RelativeLayout.LayoutParams tLp = (RelativeLayout.LayoutParams) holder.statusIconTimeLimit
						.getLayoutParams();
				tLp.topMargin = imageBottom - tLp.height - 4;
				tLp.leftMargin = cLp.leftMargin;
				holder.statusIconTimeLimit.setLayoutParams(tLp);
			}
		};
		return listener;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, dip(2) gives (int)
	 * 4.5, which is 4.
	 */
	public int dip(int dip) {
		return (int) (dip * mDensity + 0.5f);
	}

	/**
	 * Staged loading runs one step per call, and each step sets its flag first so it fires only
	 * once. Binding the cell at position nextStageNum-1 starts the second stage and posts
	 * moveAllContentData after 300 ms. The next call starts the third stage and posts
	 * setThumbnailData. After that, a server fetch that was requested but has not started or
	 * finished is started once.
	 */
	private void startNextStage(int position) {
		GroupGridViewFragment frag = ((GroupGridViewFragment)mParent);
		if(!frag.isSecondStage()
				&& position == (frag.getNextStageNum() - 1)){
			frag.setIsSecondStage(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					moveAllContentData();
				}
			}, 300);
		} else if(!frag.isThirdStage() && frag.isSecondStage()){
			frag.setIsThirdStage(true);
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					setThumbnailData();
				}				
			});
		} else if (!frag.isGetFromServer()
				&& frag.IsStartFromServer()
				&& !frag.isAfterGetFromServer()) {
			frag.setIsGetFromServer(true);
			frag.startGetViewDataFromServer();
		}		
	}
}
