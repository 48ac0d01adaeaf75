/*
 * Shows the default shelf and decides what happens when a book on it is tapped. The constructor
 * loads the download settings and uses autoDownload as the starting mIsNeedNew, and onResume later
 * replaces that value with the one from GroupViewPreferenceWatcher. The list and thumbnail
 * adapters built here read mIsNeedNew through their parent fragment to pick icons. A tap on a
 * grouped title opens the group list. A tap on a single title may run a license check first: an
 * expired book gets a dialog whose OK button deletes the book, and any other book goes to the
 * viewer through onTouchListView.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ResourceBundle;

import app.alert.AlertDialogFactory;
import app.display.AppPaths;
import app.display.Logger2;
import app.prefs.DownloadSettings;
import app.error.DatabaseException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import app.license.BookLicenseChecker;

public class DefaultShelfFragment extends AbstractBSMainFragment {

	// LOG
	private static final String LOG_TAG = "DefaultShelfFragment";

	/**
	 * Set by each getShelfListViewAdapter call, so it always points at the newest list adapter. No
	 * thumbnail adapter is kept.
	 */
	private DefaultShelfListViewAdapter myListAdapter = null;

	// コンストラクタ
	public DefaultShelfFragment(int shelfId, BSFragmentActivity activity) {	
		super(shelfId, activity);
		DownloadSettings settings = DownloadSettings.instance;
		// load must run before autoDownload is read, or the flag would come from settings that
		// were never loaded.
		settings.load(mActivity);
		mIsNeedNew = settings.autoDownload;
		mShelfInfo = ShelfInfo.getInstance();
		// Starts on the default shelf id. onItemClick uses this id to look titles up in the cache.
		mCurrentShelfId = mShelfInfo.getDefaultShelfId();
	}

	// 書籍をタッピング後いろいろ
	private void openViewer(final View clickedView, int position) {
		// Passes the view and position straight on to onTouchListView.
		this.onTouchListView(clickedView, position);
	}

	private void setListSelected(int about) {
		if (Logger2.enabled) {
			Logger2.trace();
		}
		// Stores the tapped position, which getListSelected returns later.
		m_listSelected = about;
		if (Logger2.enabled) {
			Logger2.trace();
		}
	}

	@Override
	public View createEmptyView() {
		// Inflated with no parent view. The shelf background is applied separately just before the
		// view is returned.
		View emptyView = mActivity.getLayoutInflater().inflate(R.layout.thumbnail_nobook, null);
		TextView text1 = (TextView) emptyView.findViewById(R.id.textthum1);
		text1.setText(R.string.empty_message_default_thumbnail);
		TextView text2 = (TextView) emptyView.findViewById(R.id.textthum2);
		text2.setText(R.string.empty_message_checked_book);
		ShelfUtil.setShelfBackground(mActivity, emptyView);
		return emptyView;
	}

	/**
	 * Linear scan that returns the first book whose title id and volume number both match. It
	 * returns null if the shelf list or either argument is null, or if nothing matches. equals is
	 * called on the arguments, so items with null fields are skipped rather than failing.
	 */
	public BookTitleModelSmall getContentsByTitelIdAndVolNum(String titleId, String volNo) {
		BookTitleModelSmall find = null;
		if (mShelfBooks != null && titleId != null && volNo != null) {
			for (BookTitleModelSmall item : mShelfBooks) {
				if (titleId.equals(item.getTitleID()) && volNo.equals(item.getVolNo())) {
					find = item;
					break;
				}
			}
		}
		return find;
	}

	@Override
	public int getListSelected() {
		if (Logger2.enabled) {
			Logger2.trace();
		}
		return m_listSelected;
	}

	@Override
	public int getMyShelfID() {
		// The shelf id comes from getDefaultUserShelfId, not from mCurrentShelfId.
		return getDefaultUserShelfId();
	}

	@Override
	public ShelfListViewAdapter getShelfListViewAdapter(Context context, int shelfId,
			ArrayList<BookTitleModelSmall> shelfBooks, AbstractBSBaseFragment parent) {
		myListAdapter =
				new DefaultShelfListViewAdapter(context, shelfId, shelfBooks, parent);
		return myListAdapter;
	}

	@Override
	public String getShelfName() {
		return mActivity.getString(R.string.menu_default_shelf);
	}

	@Override
	public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int shelfId,
			ArrayList<BookTitleModelSmall> shelfBooks, AbstractBSBaseFragment parent) {
		return new DefaultShelfThumbnailViewAdapter(context, shelfId, shelfBooks,
				parent);
	}

	@Override
	public boolean isPager() {
		return true;
	}

	@Override
	public void onActive(int flag) {
		super.onActive(flag);
		// Closes the options menu after the base class has handled activation.
		mActivity.closeOptionsMenu();
	}

	/**
	 * 本をタッチしたときの動き.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View clicked, int position, long id) {
		// Positions at or past the book count are ignored. For example, with 5 books, position 5
		// does nothing.
		if (position < mShelfBooks.size()) {
			// アイテムをクリックしたときの動作
			setListSelected(position);
			BookTitleModelSmall titlesmall = mShelfBooks.get(position);
			final BSFragmentActivity activity = this.mActivity;
			// The full model is taken from the cache for the current shelf, because the small
			// model in the list is not enough here.
			BookTitleModel title = mShelfBooksCache.getBookTitleModel(titlesmall, mCurrentShelfId);
			String contentsID = title.getContentsID();
			// Whether a title counts as a group depends on the current mIsNeedNew, so the same
			// book can behave differently after onResume changes it.
			if (title.isGroupContents(mIsNeedNew)) {
				this.mActivity.goToGroupListFragment(this.getMyShelfID(), title.getTitleID());
				AnalyticsTracker.getInstance().logEvent("view_series");
			} else { // 単品
				// The license check and the viewer only run when the title is downloading, has no
				// purchase date, or checkLastMember returns true.
				if (title.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOADING
						|| title.getPurchaseDate() == null
						|| ShelfUtil.checkLastMember(this.mActivity)) {
					ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
					BookLicenseChecker checker =
							new BookLicenseChecker(title.getTitleID(), title.getVolNo());
					// An expired license shows the dialog and returns, so the viewer never opens
					// for that tap.
					if (checker.isExpired()) {
						Logger2.trace();

						String message = ShelfUtil.getTimeLimitMessage(mActivity);
						DialogInterface.OnClickListener negativeClickListener =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 何もしないで、ダイアログ閉じる
									}
								};
						AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
						builder.setTitle(R.string.information);
						// The message is parsed as HTML so it can carry links.
						builder.setMessage(Html.fromHtml(message));
						builder.setPositiveButton(R.string.ok,
								new PositiveTimeLimitClickListener(contentsID));
						builder.setNegativeButton(R.string.cancel,
								negativeClickListener);
						builder.setCancelable(true);
						AlertDialog dialog = builder.create();
						dialog.show();
						TextView textView = (TextView) dialog.findViewById(android.R.id.message);
						// The message view is looked up only after show(), because the dialog
						// builds its views when it is shown. LinkMovementMethod makes the links in
						// the HTML message tappable.
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						return;
					}
					openViewer(clicked, position);
				}
			}
		}
	}

	/* Activityの実行後再開 */
	@Override
	public void onResume() {
		super.onResume();

		boolean isNeedNew = new GroupViewPreferenceWatcher().getNewIndication(this.mActivity);
		// Any change here affects later group checks and icon choices.
		if (mIsNeedNew != isNeedNew) {
			mIsNeedNew = isNeedNew;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * An inner, non-static class so that it can reach mActivity and removeTimeLimitContents on the
	 * fragment.
	 */
	public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {
		String mContentsId;

		public PositiveTimeLimitClickListener(String contentsId) {
			this.mContentsId = contentsId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The record is read before its files are deleted, so deleteBookFiles gets the
				// model it needs. The database update and the removal from the shelf follow in
				// that order.
				BookTitleModel remove =
						BookDatabase.getInstance().getBookTitle(mContentsId);
				AppPaths.deleteBookFiles(remove, mActivity);
				BookDatabase.getInstance().updateShelfData(mContentsId);
				removeTimeLimitContents(mContentsId);
				Bundle params = new Bundle();
				params.putString("select", "expiration");
				AnalyticsTracker.getInstance().logEvent("remove_content", params);
				AnalyticsTracker.getInstance().logEvent("remove_content_limited");
			} catch (DatabaseException e1) {
				Logger2.logError(e1);
			} catch (ServerException e) {
				Logger2.logError(e);
			}
		}
	}
}
