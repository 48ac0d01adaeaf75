/*
 * Builds and runs the footer of a book viewer: a row of icon buttons, a page seek bar with
 * bookmark markers above it, a page-number label, and an optional horizontal strip of thumbnails
 * for other volumes of the same title. The constructor inflates one of two layouts and looks up
 * child views. layoutButtons later sizes the buttons, gathers the icon views and lays out the seek
 * bar; until it runs, updateIcon and updateBookmarkIcon do nothing. The first
 * setVisibility(VISIBLE) loads the volume list from the database once and decides whether the
 * thumbnail strip appears. Download callbacks go through getBookStatus and loadBookModel, which
 * copy fresh database state into bookTitles before refreshThumbnails rebinds the visible
 * thumbnails.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.storage.BookDatabase;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.afterreading.ViewerBook;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.format.EbookFormat;
import app.model.Orientation;
import app.ui.listeners.ViewerMenuListener;
import app.error.DatabaseException;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.shelf.DownloadInfo;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;
import jp.telbevo.reader.shelf.GroupViewDatabaseAccess;
import jp.telbevo.reader.shelf.GroupViewNoPurchasedContentsArray;
import jp.telbevo.reader.shelf.GroupViewPreferenceWatcher;
import jp.telbevo.reader.shelf.ShelfInfo;

/**
 * ビューアー用フッター View
 */
public final class ViewerFooterView extends BaseViewerLayout {

  /**
   * アイコン画像ビューのID.
   */
  public static final int buttonIds[] = {
      2131296773,
      2131296433,
      2131296802,
      2131297305,
      2131297175,
      2131297218,
      2131296534,
      2131296728,
      2131297222,
      2131297199,
      2131297123
  };

  /**
   * しおりマーカーのID.
   */
  public static final int thumbnailIds[] = {
      2131296434,
      2131296445,
      2131296447,
      2131296448,
      2131296449,
      2131296450,
      2131296451,
      2131296452,
      2131296453,
      2131296435,
      2131296436,
      2131296437,
      2131296438,
      2131296439,
      2131296440,
      2131296441,
      2131296442,
      2131296443,
      2131296444,
      2131296446
  };

  /**
   * icon off images.
   */
  public static final int iconOffIds[] = {
      2131231186,
      2131231168,
      2131231167,
      2131231183,
      2131231174,
      2131231180,
      2131231177,
      2131231162,
      2131231159,
      2131231159,
      2131231136
  };

  /**
   * icon on images.
   */
  public static final int iconOnIds[] = {
      2131231187,
      2131231169,
      2131231166,
      2131231184,
      2131231175,
      2131231181,
      2131231178,
      2131231163,
      2131231160,
      2131231160,
      2131231135

  };

  /**
   * Shelf ID of the book open when the shelf was first set up; passed to sendViewerToViewer when
   * another downloaded volume is opened from the thumbnail strip.
   */
  public int prevShelfId;

  /**
   * Title ID used as the key for both volume-list queries in setVisibility.
   */
  public String prevTitleId;

  public LinearLayout footerView = null;

  public LinearLayout seekBarContainer = null;

  public FrameLayout seekBarLayer = null;

  public SeekBar pageBar = null;

  /**
   * Icon ImageViews, built lazily by layoutButtons from buttonIds in the same index order as
   * iconEnabledFlags, iconOnIds and iconOffIds; null until then, which the icon updaters check.
   */
  public ArrayList iconViews = null;

  public LinearLayout firstButton = null;

  public LinearLayout secondButton = null;

  public LinearLayout thirdButton = null;

  public LinearLayout fourthButton = null;

  public LinearLayout fifthButton = null;

  public LinearLayout sixthButton = null;

  public LinearLayout seventhButton = null;

  public LinearLayout eighthButton = null;

  public LinearLayout ninthButton = null;

  public LinearLayout tenthButton = null;

  public LinearLayout eleventhButton = null;

  /**
   * ViewerBook.
   */
  public ViewerBook currentContents = null;

  /**
   * One ImageView per entry of thumbnailIds, all hidden at construction; index i shows the marker
   * for thumbnailItems entry i.
   */
  public ArrayList thumbnailViews = null;

  /**
   * BookmarkItem list currently drawn as seek-bar markers; null until the first updateBookmarks
   * call, which treats null as changed.
   */
  public ArrayList thumbnailItems = null;

  /**
   * iconボタンが押せるかのフラグリスト
   */
  public ArrayList iconEnabledFlags = null;

  /**
   * Last height given to layoutButtons; -1 until then.
   */
  public int footerHeight = -1;

  public TextView pageText = null;

  /**
   * Last footer width given to layoutButtons, reused when setPageText or updateBookmarks relayout
   * the seek bar; -1 until then.
   */
  public int viewWidth = -1;

  /**
   * Seek bar direction; when VERTICAL, marker positions are mirrored (ratio becomes 1 - ratio).
   */
  public Orientation direction = Orientation.HORIZON;

  /**
   * Set when the marker set changes; updateSeekBarLayout clears it after it shows or hides
   * seekBarLayer, so the layer's visibility changes only once per change.
   */
  public boolean thumbnailsDirty = false;

  /**
   * Total page count from setPageCounts; only its digit count and the marker formula read it.
   */
  public int totalPages = -1;

  /**
   * Column count from setPageCounts; 2 widens the page label in getStringCount.
   */
  public int columnCount = 1;

  /**
   * Decimal digits in totalPages, e.g. 120 pages gives 3; sizes the page label.
   */
  public int digitCount = 0;

  /**
   * Thumbnail strip of other volumes; stays null unless the first visible pass decides to show it,
   * and most thumbnail and menu methods check for null.
   */
  public HorizontalThumbnailView thumbnailView = null;

  public boolean newIndication = false;

  /**
   * Series index passed to the volume query; starts at 1 and is replaced by the stored preference
   * unless the title's publish type is "5".
   */
  public int seriesIndex = 0;

  public GroupViewPreferenceWatcher preferenceWatcher = null;

  /**
   * Layout resource inflated by the constructor; compared against the non-tablet value to decide
   * whether tenthButton exists and whether setMenuView runs.
   */
  public int footerResourceId = 0;

  /**
   * サムネイルに表示するコンテンツ情報を保持するリスト
   */
  public final ArrayList<GroupViewContentsArrayElement> contentsElements = new ArrayList<GroupViewContentsArrayElement>();

  /**
   * 書籍リスト
   */
  public final ArrayList<BookTitleModel> bookTitles = new ArrayList<BookTitleModel>();

  /**
   * 未購入コンテンツリスト
   */
  public final GroupViewNoPurchasedContentsArray noPurchasedContents = new GroupViewNoPurchasedContentsArray();

  /**
   * 初期化で一回のみ
   */
  public boolean initialized = false;

  /**
   * When true, updateModeIcon always shows the locked image whatever the mode.
   */
  public boolean isLocked = false;

  /**
   * 初期位置
   */
  public int initialPosition = 0;

  public boolean hasPendingRequest = false;

  /**
   * ビューアシェルフのサムネイル位置
   */
  public int viewerShelfPosition = -1;

  /**
   * ビューアシェルフのメニューモード
   */
  public int viewerShelfMenuMode = 0;

  /**
   * サムネイル描画優先
   */
  public boolean viewerShelfPriority = false;

  /**
   * コンストラクタ
   * @param viewerActivity Activity
   * @param contents ViewerBook
   */
  public ViewerFooterView(final ViewerBaseActivity viewerActivity, final ViewerBook contents) {
    // The layout ID is chosen after super() and before `activity` is assigned below, so
    // getFooterResourceId sees whatever value the superclass left.
    super(viewerActivity);

    Logger2.trace();
    currentContents = contents;

    // Holds the layout choice so later code can test which layout was inflated.
    footerResourceId = getFooterResourceId();
    footerView = (LinearLayout) viewerActivity.getLayoutInflater().inflate(footerResourceId, null);

    // The button containers use IDs that differ from the icon IDs in buttonIds; icons are looked
    // up separately in layoutButtons.
    firstButton = (LinearLayout) footerView.findViewById(2131296772);
    secondButton = (LinearLayout) footerView.findViewById(2131296432);
    thirdButton = (LinearLayout) footerView.findViewById(2131296533);
    fourthButton = (LinearLayout) footerView.findViewById(2131296727);
    fifthButton = (LinearLayout) footerView.findViewById(2131296801);
    sixthButton = (LinearLayout) footerView.findViewById(2131297304);
    seventhButton = (LinearLayout) footerView.findViewById(2131297174);
    eighthButton = (LinearLayout) footerView.findViewById(2131297217);
    eleventhButton = (LinearLayout) footerView.findViewById(2131297122);
    ninthButton = (LinearLayout) footerView.findViewById(2131297221);
    // Only the non-tablet layout has a tenth button, so tenthButton stays null on tablets and
    // setEnabled checks for that.
    if (2131492969 == footerResourceId) {
      tenthButton = (LinearLayout) footerView.findViewById(2131297198);
    }

    activity = viewerActivity;

    preferenceWatcher = new GroupViewPreferenceWatcher();

    seekBarLayer = (FrameLayout) footerView.findViewById(2131296454);

    // Markers are looked up by position in thumbnailIds, so at most that many (20) can be shown;
    // extra bookmarks make get(i) throw inside updateSeekBarLayout's try block.
    thumbnailViews = new ArrayList();
    for (int i = 0; thumbnailIds.length > i; ++i) {
      thumbnailViews.add(i, (ImageView) footerView.findViewById(thumbnailIds[i]));
      ((ImageView) thumbnailViews.get(i)).setVisibility(View.GONE);
    }

    // The marker layer stays hidden until updateSeekBarLayout or setSeekBarEnable finds markers to
    // show.
    seekBarLayer.setVisibility(View.INVISIBLE);

    seekBarContainer = (LinearLayout) footerView.findViewById(2131297068);
    pageText = (TextView) footerView.findViewById(2131297071);
    pageBar = (SeekBar) footerView.findViewById(2131297070);
    // The seek bar row stays hidden until setSeekBarEnable(true), usually by way of setEnabled.
    seekBarContainer.setVisibility(View.GONE);

    setRotateStatusEnable(true);

    // Every icon starts disabled; only setThirdButtonListener and setEleventhButtonListener turn
    // flags on, here at indices 6 and 10, and updateIcon and updateBookmarkIcon ignore disabled
    // indices.
    iconEnabledFlags = new ArrayList();
    for (int i = 0; 11 > i; ++i) {
      iconEnabledFlags.add(i, Boolean.valueOf(false));
    }

    addView(footerView);
    // The overridden setVisibility runs with INVISIBLE, so the one-time shelf setup waits for the
    // first VISIBLE call.
    setVisibility(View.INVISIBLE);
  }

  /**
   * フッタービューレイアウトを取得
   * @return int フッタービューレイアウト
   */
  private int getFooterResourceId() {
    // Tablets get their own footer layout; if activity is null the non-tablet layout is used.
    if (activity != null && true == DeviceUtil.isTablet()) {
      return 2131492970;
    }
    return 2131492969;
  }

  /**
   * ページ表示に最適な文字列幅を算出する
   * コラムによって、桁数を計算を変更
   * @return int 文字列幅
   */
  private int getStringCount() {
    // Returns a pixel width for the page label: a character count times the text size plus 4. If
    // the label matches the pattern from resources, the count is a fixed 4. Otherwise one column
    // gives 2*digits+1 and two columns give 3*digits+2. Example: 120 pages, one column, 30px text:
    // (2*3+1)*30 + 4 = 214.
    final String regexEpub = activity.getResources().
        getString(2131821248);
    float fontsize = 1.0f;
    String content = "";
    int count = 0;
    fontsize = pageText.getTextSize();
    final Pattern pattern = Pattern.compile(regexEpub);
    content = pageText.getText().toString();
    final Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      count = 4;
    } else {
      if (2 == columnCount) {
        count = 3 * digitCount + 2;
      } else {
        count = 2 * digitCount + 1;
      }
    }
    count = (int) (fontsize * count);
    // Four extra pixels are added after scaling by font size, so they are not multiplied.
    count += 4;
    return count;
  }

  /**
   * MenuViewの切替え
   */
  private void setMenuView(final boolean bool) {
    // Shows the first frame and hides the second when bool is true, and the reverse when false;
    // only called for the non-tablet layout.
    final View up = (FrameLayout) this.footerView.findViewById(2131296489);
    final View down = (FrameLayout) this.footerView.findViewById(2131297197);
    up.setVisibility(bool ? View.VISIBLE : View.GONE);
    down.setVisibility(!bool ? View.VISIBLE : View.GONE);
  }

  /**
   * メニューの切り替え
   * @param viewerShelfMenuMode モード
   */
  private void setMenuVisible(final int viewerShelfMenuMode) {
    // Mode 2 shows the thumbnail strip in place of the menu frame, but only if the strip exists;
    // with no strip the menu frame stays visible whatever the mode.
    final boolean isThumbnailNull = (thumbnailView == null);
    final boolean visible = (viewerShelfMenuMode != 2) ? true : false;
    ((FrameLayout) this.footerView.findViewById(2131297073)).setVisibility(visible
        || isThumbnailNull ? View.VISIBLE : View.GONE);
    ((LinearLayout) this.footerView.findViewById(2131296273)).setVisibility(visible || isThumbnailNull ? View.GONE : View.VISIBLE);
    if (!isThumbnailNull) {
      thumbnailView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
    if (2131492969 == footerResourceId) {
      setMenuView(visible);
    }
  }

  /**
   * リストを初期化する
   */
  public final void clearLists() {
    // Empties all three shelf lists; used when setVisibility decides not to show the thumbnail
    // strip, so stale entries do not drive thumbnail clicks or status syncing.
    if (bookTitles != null)
      bookTitles.clear();
    if (noPurchasedContents != null)
      noPurchasedContents.clear();
    if (contentsElements != null)
      contentsElements.clear();
  }

  /**
   * ダウンロード進捗を更新する
   * @param contentsid ID
   */
  public final void updateDownloadProgress(final String contentsid) {

    // getBookStatus is called for its side effect: loadBookModel copies the database row into the
    // matching bookTitles entry before anything reads its status.
    getBookStatus(contentsid);
    refreshThumbnails(contentsid);

    ArrayList<ProgressBar> progresslist = null;
    int titleSize = 0;
    final ArrayList<DownloadInfo> downloads = ((ViewerBaseActivity) activity).mDownloads;
    // mDownloads is shared with the activity, so the search runs under its lock; only the progress
    // bar list and size are taken out.
    synchronized (downloads) {
      for (final DownloadInfo download : downloads) {
        if (contentsid.equals(download.getContentsId())) {
          progresslist = (ArrayList<ProgressBar>) download.getProgress();
          titleSize = download.getProgressSize();
          break;
        }
      }
    }
    // No download record for this content means there are no progress bars to update.
    if (null == progresslist) {
      return;
    }

    BookTitleModel book = null;
    for (final BookTitleModel element : bookTitles) {
      if (contentsid.equals(element.getContentsID())) {
        book = element;
        break;
      }
    }
    if (book == null) {
      return;
    }

    final BookTitleModel.STATUS bookStatus = book.getStatus();
    // A finished download needs no bar update, only a thumbnail rebind so the volume shows as
    // downloaded.
    if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookStatus) {
      refreshThumbnails(contentsid);
      return;
    } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME == bookStatus) {
      // mutate() gives this drawable its own state, so changing its bounds does not affect other
      // drawables loaded from the same resource.
      final Drawable drawable = activity.getDrawable(2131230897).mutate();
      for (final ProgressBar progress : progresslist) {
        drawable.setBounds(progress.getProgressDrawable().getBounds());
        progress.setProgressDrawable(drawable);
        // Resetting to 0 before setting titleSize makes the progress value change even when it
        // already equals titleSize.
        progress.setProgress(0);
        progress.setProgress(titleSize);
        progress.invalidate();
      }
      refreshThumbnails(contentsid);
    }
  }

  /**
   * ページ表示を設定する
   * @param current 現在ページ
   * @param force 強制的に変更
   */
  public final void setPageText(final String current, final boolean force) {
    // Parsed as (text differs AND length differs) OR force. The label is resized only when the
    // character count changes, e.g. "9/120" to "10/120", not "10/120" to "11/120". Any other
    // change just sets the text.
    if (!pageText.getText().toString().equals(current)
        && pageText.getText().toString().length() != current.length() || force) {
      pageText.setText(current);
      // 表示変更
      updateSeekBarLayout(viewWidth);
    } else {
      pageText.setText(current);
    }
  }

  /**
   * しおりマーカーを配置
   * @param index マーカーのインデックス
   * @param offsetX オフセット値
   */
  public final void placeThumbnail(final int index, final double offsetX) {
    // Hides marker index when any earlier marker already has this exact left padding, so two
    // bookmarks at the same position draw one marker. Earlier indices hold this pass's values
    // because updateSeekBarLayout places markers in order.
    boolean add = true;
    for (int i = 0; i < index; ++i) {
      if (offsetX == ((ImageView) thumbnailViews.get(i)).getPaddingLeft()) {
        add = false;
        break;
      }
    }
    // The click listener comes from the BookmarkItem at the same index, so thumbnailItems and
    // thumbnailViews must line up.
    if (add) {
      ((ImageView) thumbnailViews.get(index)).setPadding((int) offsetX, 5, 0, 0);
      ((ImageView) thumbnailViews.get(index)).setVisibility(View.VISIBLE);
      ((ImageView) thumbnailViews.get(index)).setOnClickListener(
          ((BookmarkItem) thumbnailItems.get(index)).clickListener);
    } else {
      ((ImageView) thumbnailViews.get(index)).setVisibility(View.GONE);
    }
  }

  /**
   * 第十一ボタンのアイコンを更新する
   * @param isOn true:表示ON false:表示OFF
   */
  public final void updateModeIcon(final boolean isOn) {
    // Icon index 10 is driven only by this method; updateIcon skips it.
    if (isLocked) {
      ((ImageView) iconViews.get(10)).setImageResource(2131231154);
      return;
    }
    // Vertical-text content uses its own on/off images.
    if (activity instanceof ViewerBaseActivity
        && ((ViewerBaseActivity) activity).getBaseController().content.viewerOptions.verticalText) {
      if (isOn) {
        ((ImageView) iconViews.get(10)).setImageResource(2131231137);
        return;
      }
      ((ImageView) iconViews.get(10)).setImageResource(2131231135);
      return;
    }
    if (isOn) {
      ((ImageView) iconViews.get(10)).setImageResource(2131231155);
      return;
    }
    ((ImageView) iconViews.get(10)).setImageResource(2131231153);
  }

  /**
   * コンテンツ情報から書籍モデルを取得する
   * @return BookTitleModel
   */
  public final BookTitleModel findBookTitle(final GroupViewContentsArrayElement content) {
    // Purchased entries are matched by content ID in bookTitles, giving null when none matches.
    // Unpurchased ones are looked up in noPurchasedContents and converted to a BookTitleModel.
    BookTitleModel result = null;
    if (content.isIsPurchased()) {
      final String contentsID = content.getContentId();
      if (contentsID != null) {
        for (final BookTitleModel element : bookTitles) {
          if (null != element) {
            if (contentsID.equals(element.getContentsID())) {
              result = element;
              break;
            }
          }
        }

        if (result == null) {
          Logger2.trace();
        }
      }
    } else {
      final String contentsID = content.getContentId();
      if (contentsID != null) {
        final BookTitleNoPurchasedModel data = noPurchasedContents.get(contentsID);
        result = noPurchasedContents.convertBookTitleNoPurchasedModelToBookTitleModel(data);
      }
    }

    return result;

  }

  /**
   * ボタンのレイアウトパラメータ作成
   * @param pWidth ボタン幅
   * @param pHeight ボタン高さ (dp)
   * @param pLeftMargin 左から何番目か
   * @return FrameLayout.LayoutParams レイアウトパラメータ
   */
  public final FrameLayout.LayoutParams createThumbnailParams(
      final int pWidth, final int pHeight, final int pLeftMargin) {
    // Width is taken as pixels while height is converted from dp using display metrics. The left
    // margin puts the button in slot pLeftMargin, e.g. width 200 and slot 3 gives margin 600.
    final FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(
            pWidth, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, pHeight, this.getContext()
                    .getResources().getDisplayMetrics()));
    params.gravity = Gravity.CENTER_VERTICAL;
    params.leftMargin = pWidth * pLeftMargin;
    return params;
  }

  /**
   * @return the currentContents
   */
  public ViewerBook getCurrentContents() {
    return currentContents;
  }

  /**
   * @return Orientation direction
   */
  public Orientation getDirection() {
    return direction;
  }

  /**
   * @return int footerHeight
   */
  public int getFooterHeight() {
    return footerHeight;
  }

  /**
   * @return SeekBar pageBar
   */
  public SeekBar getPageBar() {
    return pageBar;
  }

  /**
   * @return int viewWidth
   */
  public int getViewWidth() {
    return viewWidth;
  }

  /**
   * @return int viewerShelfMenuMode
   */
  public int getViewerShelfMenuMode() {
    return viewerShelfMenuMode;
  }

  /**
   * サムネイルのページ位置
   * @return int
   */
  public int getViewerShelfPosition() {
    // Uses the strip's live scroll coordinate when the strip exists and menu mode is not 0.
    // Otherwise it falls back to the stored position, and returns -1 if neither is available.
    int result = -1;

    if (this.thumbnailView != null && 0 != viewerShelfMenuMode) {
      result = this.thumbnailView.getCoordinateX();
    } else if (-1 != viewerShelfPosition) {
      result = viewerShelfPosition;
    }
    Logger2.trace();
    return result;
  }

  /**
   * コンテンツを削除する
   * @param contentsid コンテンツID
   */
  public final void removeContent(final String contentsid) {
    // Only the first entry with this ID is removed from each list. A null ID removes nothing but
    // still refreshes.
    if (contentsid != null) {
      for (final Iterator i = contentsElements.iterator(); i.hasNext();) {
        if (contentsid.equals(((GroupViewContentsArrayElement) i.next()).getContentId())) {
          i.remove();
          break;
        }
      }
      for (final Iterator i = bookTitles.iterator(); i.hasNext();) {
        if (contentsid.equals(((BookTitleModel) i.next()).getContentsID())) {
          i.remove();
          break;
        }
      }
    }
    // A null ID makes refreshThumbnails skip its on-screen check and rebind every visible child.
    refreshThumbnails(null);
  }

  /**
   * サムネイル表示を更新する
   * @param contentsid コンテンツID
   */
  public final void refreshThumbnails(final String contentsid) {
    if (thumbnailView != null) {
      // With an ID, id becomes the element's index; when no match is found id ends equal to the
      // list size, so this return covers the not-found case.
      if (contentsid != null) {
        GroupViewContentsArrayElement matchingElem;
        boolean findFlg = false;
        int id = 0;
        for (final Iterator i = contentsElements.iterator(); i.hasNext();) {
          matchingElem = (GroupViewContentsArrayElement) i.next();
          if (contentsid.equals(matchingElem.getContentId())) {
            findFlg = true;
            break;
          } else {
            id++;
          }
        }

        if (!findFlg && contentsElements.size() <= id) {
          // 無い場合は何もしない
          return;
        }

        Logger2.trace();
        // 変更が画面内に無いなら無視
        if (thumbnailView.firstIndex >= id || id >= thumbnailView.lastIndex) {
          return;
        }
      }
      final HorizontalThumbnailView view = thumbnailView;
      // Locks the strip so its index and offset fields change together with its child list.
      synchronized (view) {
        // Child i is shown at adapter position firstIndex + 1 + i, matching the exclusive left
        // bound.
        final int firstIndex = view.firstIndex + 1;
        final int childCount = view.getChildCount();
        int offset = 0;
        for (int i = 0; i < childCount; i++) {
          final View child = view.getChildAt(i);
          // 表示できなくなった子ビューを取り除き、その分表示位置をずらす
          if (view.adapter.getView(firstIndex + i, child, view) == null) {
            view.adapter.getCount();
            Logger2.debug();
            view.removeViewInLayout(child);
            view.lastIndex--;
            offset -= view.itemWidth;
          }
        }
        // When all items fit in the strip's width, scrolling is reset to 0 and the old layoutX is
        // folded into the offset. Example: 3 items of 100 in a 400 width.
        if (view.itemWidth * view.adapter.getCount() <= view.getWidth()) {
          offset += view.layoutX;
          view.layoutX = 0;
          view.scrollX = 0;
        }
        view.firstChildOffset += offset;
        view.requestLayout();
      }
      view.requestLayout();
    }
  }

  /**
   * しおり表示を更新する
   * @param itemModels BookmarkModel
   * @param itemItems BookmarkItem
   */
  public final void updateBookmarks(final ArrayList itemModels, final ArrayList itemItems) {
    // Decides whether the marker set changed. It changed when there is no current set, or the
    // sizes differ, or some new bookmark's ratio matches none of the current ones. Example:
    // current {10, 50}, new {10, 60}: 60 matches neither, so changedItems is 1. Equal ratio sets
    // in any order count as unchanged and return early.
    if (thumbnailItems != null) {
      if (thumbnailItems.size() != itemModels.size()) {
        thumbnailsDirty = true;
      } else {
        int changedItems = 0;
        int oneDiffCount = 0;
        for (int i = 0; i < itemModels.size(); ++i) {
          oneDiffCount = 0;
          for (int j = 0; j < itemModels.size(); ++j) {
            if (((BookmarkModel) itemModels.get(i)).getRatio() != ((BookmarkItem) thumbnailItems.get(j)).bookmark.getRatio()) {
              ++oneDiffCount;
            }
          }
          if (oneDiffCount == itemModels.size()) {
            ++changedItems;
          }
        }
        if (changedItems == 0) {
          return;
        } else {
          thumbnailsDirty = true;
        }
      }
    } else if (thumbnailItems == null) {
      thumbnailsDirty = true;
    } else {
      return;
    }
    if (thumbnailsDirty) {
      // Hides every marker before swapping lists; updateSeekBarLayout then shows only the ones it
      // places.
      if (thumbnailViews != null) {
        for (int i = 0; i < thumbnailViews.size(); ++i) {
          ((ImageView) thumbnailViews.get(i)).setVisibility(View.GONE);
        }
      }
      thumbnailItems = itemItems;
      updateSeekBarLayout(viewWidth);
    }
  }

  /**
   * 第三ボタンのイベント
   * @param listener OnClickListener
   * @param listenertwo OnTouchListener
   */
  public final void setThirdButtonListener(final View.OnClickListener listener,
      final View.OnTouchListener listenertwo) {
    // Enabling this button also turns on icon flag 6, so the index in iconEnabledFlags follows
    // buttonIds, not the button's name.
    thirdButton.setOnClickListener(listener);
    thirdButton.setOnTouchListener(listenertwo);
    thirdButton.setEnabled(true);
    iconEnabledFlags.set(6, Boolean.valueOf(true));
  }

  /**
   * 任意のアイコンの状態を任意のフラグで設定
   * @param buttonIdx ボタンのインデックス
   * @param isOn true:表示ON false:表示OFF
   */
  public final void updateIcon(final int buttonIdx, final boolean isOn) {

    // Indices 2 and 10 are skipped here because updateBookmarkIcon and updateModeIcon own them.
    // Nothing happens before layoutButtons has built iconViews.
    if (iconViews != null && 2 != buttonIdx && 10 != buttonIdx) {

      if (false == (Boolean) iconEnabledFlags.get(buttonIdx)) {
        return;
      } else {
        if (isOn) {
          ((ImageView) iconViews.get(buttonIdx)).setImageResource(iconOnIds[buttonIdx]);
        } else {
          ((ImageView) iconViews.get(buttonIdx)).setImageResource(iconOffIds[buttonIdx]);
        }
      }
    }
  }

  /**
   * bookmark_value 状態表示
   * @param isOn true:表示ON false:表示OFF
   */
  public final void updateBookmarkIcon(final boolean isOn) {

    // Index 2 uses its own pair of images instead of iconOnIds and iconOffIds.
    if (iconViews == null || (false == (Boolean) iconEnabledFlags.get(2))) {
      return;
    } else {
      if (isOn) {
        ((ImageView) iconViews.get(2)).setImageResource(2131231166);
      } else {
        ((ImageView) iconViews.get(2)).setImageResource(2131231165);
      }
    }

  }

  /**
   * layout_buttons ボタンレイアウト
   * @param width フッター横幅
   * @param height フッター縦幅
   */
  public final void layoutButtons(final int width, final int height) {
    // The footer is split into five equal slots, e.g. width 1000 gives 200 each. Only five of the
    // buttons are placed here, in the order first, second, third, fifth, eleventh.
    final int itemWidth = width / 5;

    firstButton.setLayoutParams(createThumbnailParams(itemWidth, height, 0));
    secondButton.setLayoutParams(createThumbnailParams(itemWidth, height, 1));
    thirdButton.setLayoutParams(createThumbnailParams(itemWidth, height, 2));
    fifthButton.setLayoutParams(createThumbnailParams(itemWidth, height, 3));
    eleventhButton.setLayoutParams(createThumbnailParams(itemWidth, height, 4));

    if (iconViews == null) {
      // Icons are found through the activity, not footerView, so the footer must already be
      // attached to the activity's view tree when this first runs.
      iconViews = new ArrayList();
      for (int i = 0; 11 > i; ++i) {
        iconViews.add((ImageView) activity.findViewById(buttonIds[i]));
      }
    }
    final Iterator i1 = iconViews.iterator();
    while (i1.hasNext()) {
      final View view = (View) i1.next();
      final LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      if (view != null) {
        view.setLayoutParams(params);
      }
    }

    // Stores the size so later relayouts triggered by setPageText and updateBookmarks can use the
    // same width.
    footerHeight = height;
    viewWidth = width;

    updateSeekBarLayout(width);

    invalidate();
  }

  /**
   * ページカウントを設定する
   * @param pageCount ページカウント
   * @param colCount コラム
   */
  public final void setPageCounts(final int pageCount, final int colCount) {
    totalPages = pageCount;
    columnCount = colCount;
    // Digit count of the page total, e.g. 1050 gives 4, used by getStringCount for the label
    // width.
    digitCount = String.valueOf(totalPages).length();
  }

  /**
   * 第十一ボタンのイベント
   * @param listener OnClickListener
   * @param listenertwo OnTouchListener
   */
  public final void setEleventhButtonListener(final ViewerMenuListener listener,
      final ViewerMenuListener listenertwo) {
    eleventhButton.setOnClickListener(listener);
    eleventhButton.setOnTouchListener(listenertwo);
    eleventhButton.setEnabled(true);
    // Turns on icon flag 10, which lets updateModeIcon's caller in setVisibility run when the
    // shelf is first shown.
    iconEnabledFlags.set(10, Boolean.valueOf(true));

  }

  /**
   * シークバーの変更
   * @param valueVertical
   * @param maxVertical
   */
  public final void updateSeekBar(final int valueVertical, final int maxVertical) {
    // Max is set before progress so the progress value is not limited by the old max.
    pageBar.setMax(maxVertical);
    pageBar.setProgress(valueVertical);
    // The two layout calls move the left edge by -1 and then +1, so the bar ends at its original
    // bounds.
    pageBar.layout(pageBar.getLeft() - 1, pageBar.getTop(), pageBar.getRight(), pageBar.getBottom());
    pageBar.layout(pageBar.getLeft() + 1, pageBar.getTop(), pageBar.getRight(), pageBar.getBottom());
  }

  /**
   * シークバーの変更
   * @param valueVertical 現在
   * @param maxVertical 最大
   * @param dir Orientation
   */
  public final void setSeekBarDirection(final int valueVertical, final int maxVertical, final Orientation dir) {
    direction = dir;
    Drawable progress = null;
    Drawable thumb = null;
    // Vertical and horizontal reading use different drawables; the same resource is used for both
    // the progress and the indeterminate drawable.
    if (dir == Orientation.VERTICAL) {
      progress = activity.getDrawable(2131231102);
      thumb = activity.getDrawable(2131231102);
    } else {
      progress = activity.getDrawable(2131231101);
      thumb = activity.getDrawable(2131231101);
    }
    pageBar.setProgressDrawable(progress);
    pageBar.setIndeterminateDrawable(thumb);
    // Progress is reset to 0 before updateSeekBar applies the real max and value.
    pageBar.setProgress(0);
    updateSeekBar(valueVertical, maxVertical);
  }

  /**
   * シークバーの変更
   * @param width フッター横幅
   */
  public final void updateSeekBarLayout(final int width) {
    if ((pageBar != null) && (seekBarContainer != null)) {
      // The bar gets the footer width minus the label width and a fixed dimension, so a wider
      // label shrinks the bar.
      final int textWidth = getStringCount();
      final int seekBarWidth = width - textWidth
          - (int) getResources().getDimension(2131166491);
      pageBar.setLayoutParams(new LinearLayout.LayoutParams(seekBarWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
      float thumboffset = pageBar.getThumbOffset();
      // Top padding equals the marker image height plus 1, leaving room above the track for
      // bookmark markers.
      pageBar.setPadding((int) thumboffset, activity.getDrawable(2131231200).getIntrinsicHeight() + 1, (int) thumboffset, 0);
      final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      pageText.setLayoutParams(params);
      pageText.setGravity(Gravity.CENTER_HORIZONTAL);
      pageText.setPadding(0, activity.getDrawable(2131231200).getIntrinsicHeight() + 1, 0, 0);

      if ((thumbnailItems != null) && (thumbnailItems.size() != 0)) {
        // First layout after a change: show the marker layer and clear the dirty flag.
        if (thumbnailsDirty) {
          seekBarLayer.setVisibility(View.VISIBLE);
          thumbnailsDirty = false;
        }
        final Pattern pattern =
            Pattern.compile(activity.getResources().getString(
                2131821248));
        try {
          for (int i = 0; i < thumbnailItems.size(); ++i) {
            ((ImageView) thumbnailViews.get(i)).setPadding(-1, 0, 0, 0);
            ((ImageView) thumbnailViews.get(i)).setVisibility(View.GONE);

            final double iconwidth = activity.getDrawable(2131231200).getIntrinsicWidth();
            final Matcher matcher = pattern.matcher(pageText.getText()
                .toString());
            double ratio = 0.0;
            // Both branches give bookmark ratio / 100, because the multiply and divide by
            // totalPages+1 cancel. Example: ratio 25 gives 0.25 with or without a match.
            if (matcher.find()) {
              ratio = ((BookmarkItem) thumbnailItems.get(i)).bookmark.getRatio() / 100.0;
            } else {
              final double totalpage = totalPages + 1;
              ratio = (((((BookmarkItem) thumbnailItems.get(i)).bookmark.getRatio()) / 100.0) * totalpage)
                  / (totalPages + 1) * 100.0;
              ratio /= 100.0;
            }

            if (direction == Orientation.VERTICAL) {
              ratio = 1.0 - ratio;
            }

            // Maps the ratio onto the track between the bar's paddings and centres the marker
            // image on it. Example: width 600, paddings 20, ratio 0.25, icon 24: 0.25*560 - 12 +
            // 20 = 148. A result below 1 is clamped to half the icon plus the left padding.
            double offsetX = ratio
                * (seekBarWidth - pageBar.getPaddingLeft() - pageBar.getPaddingRight());
            offsetX -= iconwidth / 2.0;
            offsetX += pageBar.getPaddingLeft();
            if (offsetX < 1) {
              offsetX = iconwidth / 2.0;
              offsetX += pageBar.getPaddingLeft();
            }
            placeThumbnail(i, offsetX + seekBarContainer.getPaddingLeft());
          }
        } catch (final Exception e) {
          // 配置できないマーカーは表示しない
        }
      } else {
        // No markers: the layer is hidden once, when the set was changed to empty.
        if (thumbnailsDirty) {
          seekBarLayer.setVisibility(View.GONE);
          thumbnailsDirty = false;
        }
      }
    }
  }

  /**
   * setEnabled 有効化
   */
  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);

    // Seek bar visibility follows enabled state, and the marker layer appears only when markers
    // exist.
    setSeekBarEnable(enabled);
    firstButton.setEnabled(enabled);
    secondButton.setEnabled(enabled);
    thirdButton.setEnabled(enabled);
    fourthButton.setEnabled(enabled);
    fifthButton.setEnabled(enabled);
    sixthButton.setEnabled(enabled);
    seventhButton.setEnabled(enabled);
    eighthButton.setEnabled(enabled);
    ninthButton.setEnabled(enabled);
    eleventhButton.setEnabled(enabled);
    if (tenthButton != null) {
      tenthButton.setEnabled(enabled);
    }

    // Resets each icon to its off image, but updateIcon skips indices 2 and 10 and any index whose
    // flag is still false.
    for (int i = 0; i < 11; i++) {
      updateIcon(i, false);
    }
  }

  /**
   * 読書モードのバッジ表示を切り替える
   * @param isSplash true:表示 false:非表示
   */
  public void setReadModeBadgeVisible(final boolean isSplash) {
    final ImageView img = ((ImageView) findViewById(2131297124));
    if (isSplash) {
      img.setVisibility(View.VISIBLE);
    } else {
      img.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 回転状況更新 (何もしない)
   * @param status ステイタス
   */
  public void setRotateStatusEnable(final boolean status) {
  }

  /**
   * シークバー更新
   * @param status ステイタス
   */
  public void setSeekBarEnable(final boolean status) {
    // The marker layer is shown only when there are markers; disabling hides both the bar row and
    // the layer.
    if (status) {
      seekBarContainer.setVisibility(View.VISIBLE);
      if ((thumbnailItems != null) && (thumbnailItems.size() != 0)) {
        seekBarLayer.setVisibility(View.VISIBLE);
      }
    } else {
      seekBarContainer.setVisibility(View.GONE);
      seekBarLayer.setVisibility(View.GONE);
    }
  }

  /**
   * シークバーイベント設定
   * @param listener OnSeekBarChangeListener
   */
  public void setSeekBarEvent(final SeekBar.OnSeekBarChangeListener listener) {
    pageBar.setOnSeekBarChangeListener(listener);
  }

  /**
   * @param viewerShelfMenuMode セットする viewerShelfMenuMode
   */
  public void setViewerShelfMenuMode(final int viewerShelfMenuMode) {
    this.viewerShelfMenuMode = viewerShelfMenuMode;
  }

  /**
   * @param viewerShelfPosition セットする viewerShelfPosition
   */
  public void setViewerShelfPosition(final int viewerShelfPosition) {
    Logger2.trace();
    this.viewerShelfPosition = viewerShelfPosition;
  }

  /**
   * @param viewerShelfPriority セットする viewerShelfPriority
   */
  public void setViewerShelfPriority(final boolean viewerShelfPriority) {
    this.viewerShelfPriority = viewerShelfPriority;
  }

  /**
   * 表示状態を設定する。初回表示時にビューアシェルフを初期化する
   * @param visibility 表示状態
   */
  @Override
  public void setVisibility(final int visibility) {
    // On the first VISIBLE call this builds the volume lists and decides whether the thumbnail
    // strip appears. Every VISIBLE call shows the menu frame and may switch to shelf mode. Other
    // values go straight to the superclass.
    if (visibility == View.VISIBLE) {

      // initialized is set before the work, so the setup runs at most once even when it ends by
      // clearing the lists.
      if (!initialized) {
        Logger2.trace();
        initialized = true;

        if (currentContents.getCurrentFileFormatType() != EbookFormat.UNDEFINED) {
          // These locals shadow the bookTitles field; only the second query's results are copied
          // into the field below.
          final ArrayList<BookTitleModel> bookTitles = new ArrayList<BookTitleModel>();
          final ArrayList<BookTitleNoPurchasedModel> noPurchased = new ArrayList<BookTitleNoPurchasedModel>();
          seriesIndex = 1;
          newIndication = preferenceWatcher.getNewIndication(activity);
          prevTitleId = currentContents.getTitleID();
          prevShelfId = currentContents.getShelfID();

          // The first query uses series index 1 only to read the first title's publish type, which
          // decides whether the stored series index is used.
          ArrayList<GroupViewContentsArrayElement> elms =
              GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(prevTitleId,
                  newIndication, seriesIndex, 1, bookTitles, noPurchased, 1, false);
          if (null != elms) {
            if ((bookTitles.get(0).getPublish_type_id() != null) && bookTitles.get(0).getPublish_type_id().equals("5")) {
              // 雑誌の場合
            } else {
              seriesIndex = preferenceWatcher.getSeriesInd(activity);
            }
            // The first query's results are dropped before the second query fills the same lists.
            bookTitles.clear();
            noPurchased.clear();
            elms.clear();
            elms = GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(prevTitleId,
                newIndication, seriesIndex, 1, bookTitles, noPurchased, 1, false);

            this.bookTitles.addAll(bookTitles);

            // Marks noPurchasedContents as magazine mode when publish type is "5"; the branches
            // below read that flag.
            if (bookTitles.get(0).getPublish_type_id() != null) {
              this.noPurchasedContents.setIsMagazine(bookTitles.get(0).getPublish_type_id().equals("5"));
            }
            contentsElements.clear();

            if (noPurchased.size() != 0) {
              if (this.noPurchasedContents.isMagazine()) {
                // Magazine case: finds the first unpurchased entry whose ID is not "lead" and adds
                // it first only when its display order is above the first purchased title's, so it
                // sits before the purchased volumes.
                final int dispOrder = bookTitles.get(0).getDispOrder();
                int leadIndex = -1;
                for (int k = 0; k < noPurchased.size(); k++) {
                  if (!noPurchased.get(k).getContentsID().equals("lead")) {
                    leadIndex = k;
                    break;
                  }
                }
                if (leadIndex >= 0) {

                  int leadDispOrder = 0;
                  leadDispOrder = noPurchased.get(leadIndex).getDispOrder();

                  if (dispOrder < leadDispOrder) {
                    noPurchasedContents.add(noPurchased.get(leadIndex));
                    //未購入リストを入れる
                    contentsElements.add(new GroupViewContentsArrayElement(
                        noPurchased.get(leadIndex).getContentsID(), false, Integer.valueOf(noPurchased.get(leadIndex).getVolNo()), bookTitles.get(0).getTitle(), noPurchased.get(leadIndex).getDispOrder()));
                  }
                }
              } else {
                // Non-magazine case: every unpurchased entry is kept for lookup by findBookTitle.
                noPurchasedContents.addAll(noPurchased);
              }
            }

            if (this.noPurchasedContents.isMagazine()) {
              // Magazine order is: optional leading unpurchased entry, then all purchased titles,
              // then the last "lead" entry found scanning from the end.
              for (int k = 0; k < bookTitles.size(); k++) {
                //購入済みリストを入れる
                contentsElements.add(new GroupViewContentsArrayElement(
                    bookTitles.get(k).getContentsID(), true, Integer.valueOf(bookTitles.get(k).getVolNo()), bookTitles.get(k).getTitle(), bookTitles.get(k).getDispOrder()));
              }
              for (int k = noPurchased.size() - 1; k >= 0; k--) {
                if (noPurchased.get(k).getContentsID().equals("lead")) {
                  noPurchasedContents.add(noPurchased.get(k));

                  //そのあとに未購入リストを入れる
                  contentsElements.add(new GroupViewContentsArrayElement(
                      noPurchased.get(k).getContentsID(), false, Integer.valueOf(noPurchased.get(k).getVolNo()), bookTitles.get(0).getTitle(), noPurchased.get(k).getDispOrder()));
                  break;
                }
              }
            } else {
              //単行本の場合
              contentsElements.addAll(elms);
            }

            // initialPosition ends at the last element matching the open book's content ID, and
            // stays at its old value if none matches.
            final String contentsID = currentContents.getContentsID();
            int index = 0;
            for (final GroupViewContentsArrayElement content : contentsElements) {
              if (contentsID.equals(content.getContentId())) {
                initialPosition = index;
              }
              index++;
            }
          }

          boolean thumbnailShow = false;

          // The strip is shown only for series content off the free-reading shelf, with more than
          // one title, or with one title that is a non-pay group title.
          if (1 == currentContents.getHasSeries()) {
            if (currentContents.getShelfID() != ShelfInfo.getInstance().getFreeReadingShelfId()) {
              if ((this.bookTitles.size() > 1)
                  || ((this.bookTitles.size() == 1) && (true == currentContents.isGroupContentsNonPayTitle(newIndication)))) {
                thumbnailShow = true;
              }
            }
          }
          if (thumbnailShow) {
            thumbnailView = (HorizontalThumbnailView) this.footerView.findViewById(2131296274);
            // The adapter gets a back reference to this footer through its controller field.
            final BookListAdapter adapter = new BookListAdapter(activity, 2131296273, contentsElements);
            adapter.controller = this;
            thumbnailView.setAdapter(adapter);
            // A saved shelf position takes priority over the open book's index when positioning
            // the strip.
            if (-1 == this.viewerShelfPosition) {
              thumbnailView.setInitialPosition(initialPosition);
            } else {
              thumbnailView.setInitialCoordinate(this.viewerShelfPosition);
            }
            ((LinearLayout) this.footerView.findViewById(2131296273)).setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
          } else {
            clearLists();
          }

        } else {
          clearLists();
        }

        // The mode icon is set here only if setEleventhButtonListener has already enabled that
        // button.
        if (eleventhButton.isEnabled()) {
          updateModeIcon(false);
        }
      }

      // A pending priority request switches to shelf menu mode 2 once, and only when the strip
      // exists.
      if (viewerShelfPriority && thumbnailView != null) {
        this.viewerShelfMenuMode = 2;
        this.viewerShelfPriority = false;
      }
      ((FrameLayout) this.footerView.findViewById(2131297073)).setVisibility(View.VISIBLE);
    }
    super.setVisibility(visibility);
  }

  /**
   * @param contentsID ID
   */
  public final void refreshDownloadStatus(final String contentsID) {
    // Reads status from the database, which also syncs the matching bookTitles entry; the loop
    // below then prefers the list entry's status.
    BookTitleModel.STATUS status = getBookStatus(contentsID);

    refreshThumbnails(contentsID);

    for (final BookTitleModel bookmodel : bookTitles) {
      if (bookmodel.getContentsID().equals(contentsID)) {
        status = bookmodel.getStatus();
        break;
      }
    }
    // Normal and complete books need no progress update.
    if (BookTitleModel.STATUS.STATUS_NORMAL == status || BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == status) {
      return;
    } else {

      ArrayList<ProgressBar> progresslist = null;
      int titleSize = 0;
      // Fetched again from the database, repeating the sync; only the downloading state updates
      // the bars.
      final BookTitleModel.STATUS statusDL = getBookStatus(contentsID);
      final ArrayList<DownloadInfo> downloads = ((ViewerBaseActivity) activity).mDownloads;
      synchronized (downloads) {
        for (final DownloadInfo download : downloads) {
          if (contentsID.equals(download.getContentsId())) {
            progresslist = (ArrayList<ProgressBar>) download.getProgress();
            titleSize = download.getProgressSize();
            break;
          }
        }
      }
      if (progresslist != null) {
        if (BookTitleModel.STATUS.STATUS_DOWNLOADING == statusDL) {
          final Drawable drawable = activity.getDrawable(2131230895).mutate();
          for (final ProgressBar progress : progresslist) {
            drawable.setBounds(progress.getProgressDrawable().getBounds());
            progress.setProgressDrawable(drawable);
            progress.setProgress(0);
            progress.setProgress(titleSize);
            progress.invalidate();
          }
          refreshThumbnails(contentsID);
          return;
        }
      }
    }
  }

  /**
   * サムネイルアイテムのクリックイベント
   * @param index インデックス
   */
  public final void onThumbnailClicked(final int index) {
    GroupViewContentsArrayElement content = null;
    // An out-of-range index leaves content null, so the click does nothing.
    if (index < contentsElements.size()) {
      content = (GroupViewContentsArrayElement) contentsElements.get(index);
    } else {
      content = null;
    }
    BookTitleModel contents = null;
    if (content != null) {
      contents = findBookTitle(content);
      if (contents != null) {
        final BookTitleModel.STATUS status = contents.getStatus();
        // Normal and resume send the book to the shelf with mode 1 and downloading sends mode 2. A
        // completed download opens in the viewer unless a download record still exists for it.
        switch (status) {
          case STATUS_NORMAL:
          case STATUS_DOWNLOAD_RESUME:
            if (activity instanceof ViewerBaseActivity) {
              ((ViewerBaseActivity) activity).sendViewerShelfToShelf(contents.getContentsID(),
                  contents.getTitleID(), contents.getVolNo(), 1);
            }
            break;
          case STATUS_DOWNLOADING:
            if (activity instanceof ViewerBaseActivity) {
              ((ViewerBaseActivity) activity).sendViewerShelfToShelf(contents.getContentsID(),
                  contents.getTitleID(), contents.getVolNo(), 2);
            }
            return;
          case STATUS_DOWNLOAD_COMPLETE:
            if (activity instanceof ViewerBaseActivity) {
              if (!((ViewerBaseActivity) activity).isExistDownloadInfo(contents.getContentsID())) {
                ((ViewerBaseActivity) activity).sendViewerToViewer(contents.getTitleID(),
                    contents.getVolNo(), prevShelfId);
              }
            }
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * @param contentsID コンテンツID
   * @return BookTitleModel.STATUS ステイタス
   */
  public final BookTitleModel.STATUS getBookStatus(final String contentsID) {
    // Defaults to STATUS_NORMAL when the database has no row for this ID.
    BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
    final BookTitleModel book = loadBookModel(contentsID);

    if (book != null) {
      status = book.getStatus();
    }
    return status;
  }

  /**
   * @param contentsID コンテンツID
   * @return BookTitleModel Bookモデル
   */
  public final BookTitleModel loadBookModel(final String contentsID) {
    // Reads the book from the database and, when found, copies its status, file and sample
    // details, support flag, DRM type and save path into the first bookTitles entry with the same
    // ID. Entries that are null or have a null ID are skipped. Returns the database model, or null
    // with the list untouched.
    BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
    BookTitleModel book = null;
    {
      final BookDatabase bookTitleDao = BookDatabase.getInstance();

      book = bookTitleDao.getBookTitle(contentsID);
      if (book == null) {
        return null;
      }
      status = book.getStatus();
      final BookTitleModel.DRM drmType = book.getDrm_type();
      // bookTitles is locked while entries are updated in place.
      synchronized (bookTitles) {
        for (final BookTitleModel book1 : bookTitles) {
          if (book1 == null || book1.getContentsID() == null) {
            continue;
          }
          if (book1.getContentsID().equals(contentsID)) {
            book1.setStatus(status);
            book1.setContentsLength(book.getContentsLength());
            book1.setCurrentFileFormatType(book.getCurrentFileFormatType());
            book1.setCurrentFileLastModified(book.getCurrentFileLastModified());
            book1.setDownloadFileFormatType(book.getDownloadFileFormatType());
            book1.setDownloadFileLastModified(book.getDownloadFileLastModified());
            book1.setFileRedownloadAlertStatus(book.getFileRedownloadAlertStatus());
            book1.setCurrentSampleFileFormatType(book.getCurrentSampleFileFormatType());
            book1.setCurrentSampleFileLastModified(book.getCurrentSampleFileLastModified());
            book1.setSampleDownloadFileFormatType(book.getSampleDownloadFileFormatType());
            book1.setSampleDownloadFileLastModified(book.getSampleDownloadFileLastModified());
            book1.setSampleFileRedownloadAlertStatus(book.getSampleFileRedownloadAlertStatus());
            book1.setSupported(book.getSupported());
            book1.setDrm_type(drmType);
            book1.setSaveLocationPath(book.getSaveLocationPath());
            break;
          }
        }
      }

    }
    return book;
  }
}
