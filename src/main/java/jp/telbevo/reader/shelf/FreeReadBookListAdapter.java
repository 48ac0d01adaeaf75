/*
 * Binds free-read book entries to list rows, reusing each row through a ViewHolder stored as its
 * tag. getView resets the status fields the adapter shares across rows, and returns separate
 * layouts for the "lead" and "offline" entries. For other entries it fills the thumbnail, progress
 * bar and filter, cloud and time-limit icons, title, author, download size and listeners.
 * checkIconStatus writes mThumbnailStatusOver and setListIconStatus reads it, so a row must set it
 * before its icons are placed. The thumbnail listener keeps the progress bar and filter aligned to
 * the drawn image.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.StringUtil;
import app.storage.SortOrder;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

/**
 * 書棚のListViewタブにセットするAdapter
 * 
 */
public class FreeReadBookListAdapter extends ShelfListViewAdapter {

	/** ログタグ */
	private static final String LOG_TAG = "FreeReadBookListAdapter";

	/**
	 * Caches the row's child views so that a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ThumbnailView bookThumb; // 書影
		ImageView statusIconNew; // ステータスアイコン 新着
		ImageView statusIconTimeLimit; // ステータスアイコン 貸出
		ImageView statusIconCloud; // ステータスアイコン クラウド
		TextView bookTitle; // タイトル
		TextView bookAuto; // 著者
		CheckBox saveCheckBox; // 保存版
		ProgressBar downloadProgressBar; // ダウンロードプログレスバー
		TextView categoryText; // カテゴリ名  未使用
		RelativeLayout downloadFilter; // ダウンロードフィルター
		TextView downloadSize; // ダウンロードサイズ表示用
	}


	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param resource リソース
	 * @param objects 本棚のデータリスト
	 * @param parent 親フラグメント
	 */
	public FreeReadBookListAdapter(Context context, int resource,
			ArrayList<BookTitleModelSmall> objects, AbstractBSBaseFragment parent) {
		super(context, resource, objects, parent);

		Logger2.trace();
	}

	private View createListView(ViewHolder holder) {
		// The row is inflated with a null parent, so the layout params of the XML root are not
		// applied.
		View view = mLayoutInflater.inflate(mRowResouceId, null);

		holder.bookThumb = (ThumbnailView) view.findViewById(R.id.bookThumb);
		holder.statusIconNew = (ImageView) view.findViewById(R.id.status_icon_new_book_list);
		holder.statusIconTimeLimit = (ImageView) view.findViewById(R.id.status_icon_time_limit_book_list);
		holder.statusIconCloud = (ImageView) view.findViewById(R.id.status_icon_cloud_book_list);
		holder.bookTitle = (TextView) view.findViewById(R.id.bookTitle);
		holder.bookAuto = (TextView) view.findViewById(R.id.bookAuto);
		holder.saveCheckBox = (CheckBox) view.findViewById(R.id.saveCheckBox);
		holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.bookProgress);
		holder.downloadFilter = (RelativeLayout) view.findViewById(R.id.progressbar_filter_book_list);
		holder.downloadSize = (TextView) view.findViewById(R.id.bookDownloadSize);
		// categoryText is left null and must not be dereferenced for this adapter.
		holder.categoryText = null; // 無料書籍リストBSでは未使用

		return view;
	}

	/**
	 * A value of 3 shows the not-distributed icon and 1 shows the download cloud. 0 leaves the
	 * cloud as getView set it, INVISIBLE.
	 */
	private void setListIconStatus(ViewHolder holder) {

		// 雲マークのステータス
		if (mThumbnailStatusOver == 3) {
			// 配信対象外
			holder.statusIconCloud.setBackgroundResource(R.drawable.book_distribution_sh);
			holder.statusIconCloud.setVisibility(View.VISIBLE);
		} else if (mThumbnailStatusOver == 1) {
			// 未ダウンロード
			holder.statusIconCloud.setBackgroundResource(R.drawable.sh_book_btm_download_cloud_icon_2532);
			holder.statusIconCloud.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void checkIconStatus(BookTitleModelSmall book) {

		// The supported flag is checked first, so a completed download with supported null or "0"
		// still gets 3. For example, supported "1" with a status other than complete gives 1,
		// which shows the download cloud.
		mDownloadProgressBarDisp = true;
		mThumbnailStatusAbove = 0;

		BookTitleModel.STATUS status = book.getStatus();
		if (book.getSupported() == null
				|| book.getSupported().equals("0")) {
			mThumbnailStatusOver = 3;
		} else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
			mThumbnailStatusOver = 0;
		} else {
			mThumbnailStatusOver = 1;
		}
	}

	public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(
			final ViewHolder holder) {
		OnNotifyImageUpdateListener listener = new OnNotifyImageUpdateListener() {
			@Override
			public void notifyImageUpdate(View view, int left, int top,
					int right, int bottom) {
				// Centres the bar vertically on the image and gives it the image's width. For
				// example, top 10, bottom 110 and a bar height of 20 give topMargin 50+10-10 = 50.
				// The filter covers the image bounds exactly.
				RelativeLayout.LayoutParams bookProgressParams = (RelativeLayout.LayoutParams) holder.downloadProgressBar
						.getLayoutParams();
				bookProgressParams.topMargin = ((bottom - top) / 2) + top
						- (bookProgressParams.height / 2);
				bookProgressParams.leftMargin = left;
				bookProgressParams.width = right - left;
				holder.downloadProgressBar.setLayoutParams(bookProgressParams);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.downloadFilter
						.getLayoutParams();
				params.topMargin = top;
				params.leftMargin = left;
				params.width = right - left;
				params.height = bottom - top;
				holder.downloadFilter.setLayoutParams(params);
			}
		};
		return listener;
	}

	/**
	 * ListViewに表示するデータを設定する <br>
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup) <br>
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// These fields are shared by all rows, so values left by the previous row are reset first.
		mThumbnailStatusOver = 0;
		mThumbnailStatusAbove = 0;
		// DLプログレスは、非表示
		mDownloadProgressBarDisp = false;
		View view = null;
		// リストから取得
		BookTitleModelSmall book = mBooks.get(position);

		String titleId = "";

		// nullの場合のチェックを追加
		if (book != null) {
			titleId = book.getContentsID();
			// The "lead" and "offline" rows are inflated fresh without a tag, so the tag check
			// below never reuses them as ordinary rows.
			if (titleId.equals("lead")) {
				view = mLayoutInflater.inflate(R.layout.shelf_row_grid_leadbook,
						null);
				OnClickListener btnPositiveListener = createOnClickListener(
						titleId, position);
				view.setOnClickListener(btnPositiveListener);
				return view;
			} else if (titleId.equals("offline")) {
				view = mLayoutInflater.inflate(R.layout.shelf_row_grid_offline,
						null);
				return view;
			}
		}
		ViewHolder holder;

		// A convertView is reused only when it carries a ViewHolder tag. Otherwise a new row is
		// built.
		if ((convertView != null) && (convertView.getTag() != null)) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = createListView(holder);
			view.setOnTouchListener(null);
			view.setBackgroundResource(R.drawable.book_btm_shelf_list_selector_2428);
			view.setTag(holder);
		}

		// A null entry gets its listeners removed and is returned without binding any data.
		if (book == null) {
			view.setOnClickListener(null);
			view.setOnTouchListener(null);
			return view;
		}

		getBookStatus(book);

		// 書影は表示状態に
		holder.bookThumb.setImageAlpha(255);
		holder.bookThumb.setColorFilter(null);
		holder.bookThumb.setVisibility(View.VISIBLE);

		// アイコンステータスの設定
		// 新着
		holder.statusIconNew.setVisibility(View.INVISIBLE);
		// クラウドアイコンはいったん非表示にする
		holder.statusIconCloud.setVisibility(View.INVISIBLE);
		// 保存版は使用しない
		holder.saveCheckBox.setChecked(false);
		holder.saveCheckBox.setVisibility(View.GONE);

		//////////////////////////
		// ダウンロードプログレスバーの表示
		setProgress(holder.downloadProgressBar, book);

		// The filter follows the progress bar's visibility, which setProgress has just set.
		holder.downloadFilter
				.setVisibility(holder.downloadProgressBar.getVisibility());

		holder.bookThumb
				.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));

		/////////////////////////
		// 書影取得
		ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb,
				book.getImageURL(), false);

		holder.bookThumb.setFrameBorder(1, 1);
		
		// アイコンの配置
		setListIconStatus(holder);

		// DLサイズ順で並んでいるかどうか
		boolean isDownloadOrder = mParent instanceof AbstractBSMainFragment ?
				((AbstractBSMainFragment) mParent).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE : false;
		// isDownloadOrder is true only when the parent is an AbstractBSMainFragment sorted by
		// download size.
		ShelfUtil.setDownloadSizeView(holder.downloadSize,book,isDownloadOrder);
		

		// タイトルの設定
		holder.bookTitle.setText(book.getContentsName());

		// アイコンステータス
		String read_expiration = book.getRead_expiration();
		// The time-limit icon shows only for a non-empty read_expiration.
		if (read_expiration == null || read_expiration.equals("")) {
			holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
		} else {
			holder.statusIconTimeLimit.setVisibility(View.VISIBLE);
		}

		// 著者名の設定
		holder.bookAuto.setText(StringUtil.formatAuthorName(book
				.getAuthorName()));

		// タッチリスナーの設定
		view.setOnTouchListener(null);
		view.setOnTouchListener(createOnTouchListener());

		OnClickListener btnPositiveListener = createOnClickListener(titleId,
				position);

		// 本棚のリストをクリックした場合の処理を設定
		view.setOnClickListener(btnPositiveListener);

		// A book the activity is animating has its thumbnail hidden, overriding the VISIBLE set
		// above.
		if( mParent.mActivity.isAnimateContents(book) ) {
			holder.bookThumb.setVisibility(View.INVISIBLE);
			holder.bookThumb.setColorFilter(null);
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// An absent or empty list makes every position disabled without asking the superclass.
		if (mBooks != null && mBooks.size() > 0) {
			return super.isEnabled(position);
		}

		return false;
	}
}
