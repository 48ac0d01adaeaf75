/*
 * Shows a shelf of books as a grid of thumbnail cells and turns touches on a cell into one of four
 * outcomes: opening the book, opening a series grid, showing an expiration warning, or a
 * long-press selection. getView reuses or inflates a cell, clears the overlays left from earlier
 * use, and then sets the status icons, download progress and thumbnail loading. It gives each cell
 * a touch listener that feeds one shared GestureDetector. The listener and the gesture callbacks
 * share press state through mTouchedView, mLongTouchedView, mSelectedIndex and mEventStartTime.
 * Drag reordering runs startDrag, then moveBooksData, then endDrag, and mDragView hides the
 * dragged cell until the drag ends.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;
import app.display.AppPaths;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.dialog.SearchKeyListener;
import app.alert.AlertDialogFactory;
import app.error.DatabaseException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;
import app.license.BookLicenseChecker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class ShelfThumbnailViewAdapter extends ShelfViewAdapterBase {
    private static final String LOG_TAG = "ThumbnailViewAdapter";
    /**
     * Cell sizes for grid thumbnails; the 3X pair is the tablet size. The constructor writes the
     * same numbers as literals (144/226 and 92/146), so a change here has to be made there as
     * well.
     */
    public static final int THUMBNAIL_UNIT_HEIGHT = 146;
    public static final int THUMBNAIL_UNIT_HEIGHT_3X = 226;
    public static final int THUMBNAIL_UNIT_WIDTH = 92;
    public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;
    private View mEmptyView = null;
    /**
     * Event time of the last tap the gesture detector consumed. The touch listener drops any event
     * that arrives within ON_CLICK_IGNORE_TIME of it, so a quick repeat does not open the same
     * book twice.
     */
    private long mEventStartTime = 0L;
    /**
     * Screen density, read once when the adapter is built; dip() multiplies by it to turn dp into
     * pixels.
     */
    private float mDensity = this.mContext.getResources().getDisplayMetrics().density;
    /**
     * Layout resource that getView inflates for each new cell.
     */
    private int mBookResouceId;
    private int BOOK_THUMBNAIL_IMAGE_WHITE;
    /**
     * Tints the pressed thumbnail with the white thumbnail colour using SRC_ATOP, so only the
     * image's own pixels change. Every path that ends a press calls setColorFilter(null) to remove
     * it.
     */
    protected PorterDuffColorFilter mColorFilter;
    protected ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    /**
     * Adapter position of the cell being dragged, or -1 when there is no drag; getView hides the
     * contents of that position.
     */
    protected int mDragView = -1;
    /**
     * Thumbnail under the current press, taken on ACTION_DOWN from the thumbnail's tag; null means
     * no press is in progress and nothing is tinted.
     */
    protected ImageView mTouchedView = null;
    /**
     * Whole cell view of the current press; onLongPress passes it to the parent fragment.
     */
    protected View mLongTouchedView = null;
    /**
     * One detector shared by every cell; each cell's touch listener forwards events to it, so it
     * only ever tracks one gesture at a time.
     */
    GestureDetector mGestureDetector;
    /**
     * Position of the most recent getView call.
     */
    protected volatile int mPosition = 0;

    /**
     * Opens by adapter position. If the list has shrunk since the cell was bound, the out-of-range
     * index is logged and nothing opens instead of an exception reaching the touch handler.
     */
    public void openViewer(View view, int position) {
        Logger2.trace();
        BookTitleModelSmall bookTitleModelSmall;
        try {
            bookTitleModelSmall = this.mBooks.get(position);
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            this.mBooks.size();
            Logger2.warn();
            Logger2.logException(indexOutOfBoundsException);
            return;
        }
        openViewer(view, bookTitleModelSmall);
    }

    /**
     * Resolves the full model at a position and checks or unchecks it by contents ID. Unlike
     * openViewer(View, int), an out-of-range position is not caught here.
     */
    public void setCheckedOnItem(int position, boolean checked) {
        BookTitleModelSmall bookTitleModelSmall;
        // The home shelf (ID 1 inside HomeFragment) resolves models with shelf 0, and other
        // shelves use their own ID. The same rule is repeated in getView and the touch listener,
        // so change all three together.
        if (this.mShelfID == 1 && this.mParent instanceof HomeFragment) {
            bookTitleModelSmall = getBookCache().getBookTitleModel(this.mBooks.get(position), 0);
        } else {
            bookTitleModelSmall = getBookCache().getBookTitleModel(this.mBooks.get(position), this.mShelfID);
        }
        // A null model from the cache leaves the check set unchanged.
        if (bookTitleModelSmall != null)
            setCheckedOnItem(bookTitleModelSmall.getContentsID(), checked);
    }

    /**
     * Opens a book from its list model. A null model is only logged. Home-shelf cells go through
     * the database and pass true as the third argument to touchContents. Every other shelf
     * resolves the model from the cache with its own shelf ID and passes false.
     */
    public void openViewer(View view, BookTitleModelSmall bookTitleModelSmall) {
        if (bookTitleModelSmall == null) {
            Logger2.warn();
            return;
        }
        if (this.mShelfID == 1 && this.mParent instanceof HomeFragment) {
            // Home shelf items are opened from the shelf that actually holds the volume
            try {
                // Finds the shelf that really holds this title and volume, then loads the full
                // record from that shelf. A DatabaseException from either query is logged and no
                // viewer opens.
                int shelfId = BookDatabase.getInstance().findNormalShelfIdForVolume(bookTitleModelSmall.getTitleID(), bookTitleModelSmall.getVolNo());
                this.mParent.mActivity.touchContents(BookDatabase.getInstance().queryBookTitle(bookTitleModelSmall.getTitleID(), bookTitleModelSmall.getVolNo(), shelfId, false), view, true);
                return;
            } catch (DatabaseException databaseException) {
                Logger2.logException(databaseException);
                return;
            }
        }
        this.mParent.mActivity.touchContents(getBookCache().getBookTitleModel(bookTitleModelSmall, this.mShelfID), view, false);
    }

    /**
     * A null or empty contents ID is ignored, so the placeholder cells that getView builds with an
     * empty ID never enter the check set. The parent cast runs before that test, so the parent
     * must be an AbstractBSMainFragment even for empty IDs.
     */
    public void setCheckedOnItem(String contentsID, boolean checked) {
        AbstractBSMainFragment abstractBSMainFragment = (AbstractBSMainFragment)this.mParent;
        if (contentsID != null && !contentsID.equals("")) {
            if (checked) {
                abstractBSMainFragment.addCheckItem(contentsID);
                return;
            }
            abstractBSMainFragment.removeCheckItem(contentsID);
        }
    }

    /**
     * Sets the grid thumbnail size from the device type and from whether any books exist, creates
     * the press tint, and wires the gesture callbacks that depend on the touch listener's shared
     * state.
     */
    public ShelfThumbnailViewAdapter(Context context, int resourceId, int bookResourceId, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment fragment) {
        super(context, bookResourceId, books, fragment);
        Logger2.trace();
        this.mBookResouceId = bookResourceId;
        this.BOOK_THUMBNAIL_IMAGE_WHITE = context.getColor(R.color.BOOK_THUMBNAIL_IMAGE_WHITE);
        this.mColorFilter = new PorterDuffColorFilter(this.BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP);
        // Looks up the inflater through the system service name that
        // Context.LAYOUT_INFLATER_SERVICE holds.
        this.mLayoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.mShelfLayoutInfo = this.mParent.getShelfLayoutInfoInstance();
        // With at least one book, tablets get 144x226 cells and other devices get 92x146.
        if (books.size() > 0) {
            BSFragmentActivity bSFragmentActivity = fragment.mActivity;
            if (DeviceUtil.isTablet()) {
                this.mShelfLayoutInfo.setGridThumbnailWidth(144);
                this.mShelfLayoutInfo.setGridThumbnailHeight(226);
            } else {
                this.mShelfLayoutInfo.setGridThumbnailWidth(92);
                this.mShelfLayoutInfo.setGridThumbnailHeight(146);
            }
        } else {
            // An empty shelf gets zero-sized cells. Only a main fragment supplies an empty view,
            // and getCount then reports a single row so that view can be shown.
            this.mShelfLayoutInfo.setGridThumbnailWidth(0);
            this.mShelfLayoutInfo.setGridThumbnailHeight(0);
            if (fragment instanceof AbstractBSMainFragment) {
                this.mEmptyView = ((AbstractBSMainFragment)fragment).createEmptyView();
            } else {
                this.mEmptyView = null;
            }
        }
        // Every later branch on shelf 1, 3 or 6 reads this value, so it must be set before any
        // cell is bound.
        this.mShelfID = fragment.getCurShelfID();
        // Same ID that createViewHolder uses to find the save check box.
        this.mResourceIdCheckBox = 2131296412;
        this.mResourceIdThumbnail = 2131296422;
        this.mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            // Returning false leaves ACTION_DOWN unconsumed, so the touch listener's own switch
            // records the pressed thumbnail and cell.
            public boolean onDown(MotionEvent event) {
                Logger2.trace();
                return false;
            }

            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                Logger2.trace();
                return false;
            }

            // Runs only while a cell is pressed. It clears all checks, checks the pressed item by
            // the mSelectedIndex the touch listener stored, and hands the cell to the parent.
            // mSelectedIndex is reset to -1 in every case.
            public void onLongPress(MotionEvent event) {
                Logger2.trace();
                if (ShelfThumbnailViewAdapter.this.mLongTouchedView != null) {
                    ShelfThumbnailViewAdapter.this.clearCheckedOnItem();
                    ShelfThumbnailViewAdapter.this.setCheckedOnItem(ShelfThumbnailViewAdapter.this.mSelectedIndex, true);
                    ShelfThumbnailViewAdapter.this.mParent.onThumbnailLongTap(ShelfThumbnailViewAdapter.this.mLongTouchedView);
                }
                ShelfThumbnailViewAdapter.this.mSelectedIndex = -1;
            }

            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                Logger2.trace();
                return false;
            }

            // Press feedback: the detector calls this after its short press delay, and it tints
            // the pressed thumbnail.
            public void onShowPress(MotionEvent event) {
                Logger2.trace();
                if (ShelfThumbnailViewAdapter.this.mTouchedView != null)
                    ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(ShelfThumbnailViewAdapter.this.mColorFilter);
            }

            // Returning true makes onTouchEvent report a plain tap's ACTION_UP as consumed. The
            // touch listener treats a consumed event as a tap and runs its open-book branch.
            public boolean onSingleTapUp(MotionEvent event) {
                Logger2.trace();
                if (ShelfThumbnailViewAdapter.this.mTouchedView != null)
                    ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(ShelfThumbnailViewAdapter.this.mColorFilter);
                return true;
            }
        });
        // Both a double tap and a confirmed single tap end the press by removing the tint and
        // clearing the pressed views. Both return false, so the detector's result does not depend
        // on them.
        this.mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            public boolean onDoubleTap(MotionEvent event) {
                Logger2.trace();
                if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                    ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                    ShelfThumbnailViewAdapter.this.mTouchedView = null;
                    ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                }
                return false;
            }

            public boolean onDoubleTapEvent(MotionEvent event) {
                Logger2.trace();
                return false;
            }

            public boolean onSingleTapConfirmed(MotionEvent event) {
                Logger2.trace();
                if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                    ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                    ShelfThumbnailViewAdapter.this.mTouchedView = null;
                    ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                }
                return false;
            }
        });
    }

    /**
     * Static accessors that let the anonymous touch listener read and write the adapter's event
     * time and margin logic.
     */
    public static long getEventStartTime(ShelfThumbnailViewAdapter adapter) {
        return adapter.mEventStartTime;
    }

    /**
     * May return null when no empty view was created. Shelves 1 and 3 get a version with a button.
     * The setup runs again on every call, with the current layout info.
     */
    private View getEmptyView() {
        if (this.mEmptyView != null)
            if (this.mShelfID == 1 || this.mShelfID == 3) {
                ShelfUtil.setupEmptyViewWithButton(this.mEmptyView, this.mShelfLayoutInfo);
            } else {
                ShelfUtil.setupEmptyView(this.mEmptyView, this.mShelfLayoutInfo);
            }
        return this.mEmptyView;
    }

    public static void setEventStartTime(ShelfThumbnailViewAdapter adapter, long eventStartTime) {
        adapter.mEventStartTime = eventStartTime;
    }

    /**
     * Adds the shelf 6 top padding to a layout params object. Callers must reset topMargin before
     * each call, because the padding is added, not assigned.
     */
    public static void applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter adapter, RelativeLayout.LayoutParams layoutParams) {
        adapter.setLayoutParamsForFreeThumbnail(layoutParams);
    }

    /**
     * Status fields mapped to icons. mThumbnailStatusOver 3, 2 and 1 show the restriction-setting,
     * restriction and missing-parts icons; 0 leaves the icon as getView set it, which is
     * invisible.
     */
    private void setGridIconStatus(final ViewHolder viewHolder, BookTitleModelSmall bookTitleModelSmall) {
        if (this.mThumbnailStatusOver == 3) {
            viewHolder.statusBelowIcon.setBackgroundResource(R.drawable.shelf_icon_restriction_setting);
            viewHolder.statusBelowIcon.setVisibility(View.VISIBLE);
        } else if (this.mThumbnailStatusOver == 2) {
            viewHolder.statusBelowIcon.setBackgroundResource(R.drawable.shelf_icon_restriction);
            viewHolder.statusBelowIcon.setVisibility(View.VISIBLE);
        } else if (this.mThumbnailStatusOver == 1) {
            viewHolder.statusBelowIcon.setBackgroundResource(R.drawable.shelf_icon_missingparts);
            viewHolder.statusBelowIcon.setVisibility(View.VISIBLE);
        }
        // The upper icon appears only for downloaded or normal books, or when mGroupInfo marks a
        // group. Status-above 1 shows unread, 2 shows new arrival and 3 shows new check, which
        // uses the same drawable as new arrival here.
        if (bookTitleModelSmall.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE || bookTitleModelSmall.getStatus() == BookTitleModel.STATUS.STATUS_NORMAL || this.mGroupInfo) {
            if (this.mThumbnailStatusAbove == 1) {
                viewHolder.statusIconNew.setBackgroundResource(getUnreadDrawable());
                viewHolder.statusIconNew.setVisibility(View.VISIBLE);
            } else if (this.mThumbnailStatusAbove == 2) {
                viewHolder.statusIconNew.setBackgroundResource(getNewArrivalDrawable());
                viewHolder.statusIconNew.setVisibility(View.VISIBLE);
            } else if (this.mThumbnailStatusAbove == 3) {
                viewHolder.statusIconNew.setBackgroundResource(getNewCheckDrawable());
                viewHolder.statusIconNew.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only shelf 6 gets extra top margin; tablets use the 3x dimension. The value is added, so
     * repeated calls on the same params would stack.
     */
    private void setLayoutParamsForFreeThumbnail(RelativeLayout.LayoutParams layoutParams) {
        if (this.mShelfID == 6) {
            getContext();
            if (DeviceUtil.isTablet()) {
                layoutParams.topMargin += (int)this.mContext.getResources().getDimension(R.dimen.shelf_menu_free_grid_thumbnail_padding_vertical_3x);
            } else {
                layoutParams.topMargin += (int)this.mContext.getResources().getDimension(R.dimen.shelf_menu_free_grid_thumbnail_padding_vertical);
            }
        }
    }

    /**
     * Clears every checked item through the parent, which must be an AbstractBSMainFragment.
     */
    public void clearCheckedOnItem() {
        ((AbstractBSMainFragment)this.mParent).removeCheckItemAll();
    }

    /**
     * Receives the image's drawn rectangle inside the thumbnail view and moves each overlay to
     * match it. Every margin is assigned before applyFreeThumbnailLayoutParams adds the shelf 6
     * padding, so redraws do not stack that padding.
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        return new OnNotifyImageUpdateListener() {
            public void notifyImageUpdate(View view, int left, int top, int right, int bottom) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.downloadProgressBar.getLayoutParams();
                // Centres the progress bar on the image. For top=10, bottom=110 and a bar height
                // of 20, topMargin = 100/2 + 10 - 10 = 50.
                layoutParams.topMargin = (bottom - top) / 2 + top - layoutParams.height / 2;
                int width = right - left;
                layoutParams.width = width;
                int height = bottom - top;
                ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                holder.downloadProgressBar.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                layoutParams = (RelativeLayout.LayoutParams)holder.downloadFilter.getLayoutParams();
                // The download filter covers exactly the image rectangle.
                layoutParams.topMargin = top;
                layoutParams.leftMargin = left;
                layoutParams.width = width;
                layoutParams.height = height;
                ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                holder.downloadFilter.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                if (holder.statusIconNew != null) {
                    layoutParams = (RelativeLayout.LayoutParams)holder.statusIconNew.getLayoutParams();
                    // Puts the new icon on the image's top-right corner, 2 dp above it and 2 dp
                    // past its right edge. With left=0, width=90, an icon 30 px wide and density
                    // 2, topMargin = top - 4 and leftMargin = 0 + 90 - 30 + 4 = 64.
                    layoutParams.topMargin = top - ShelfThumbnailViewAdapter.this.dip(2);
                    layoutParams.leftMargin = left + width - layoutParams.width + ShelfThumbnailViewAdapter.this.dip(2);
                    ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                    holder.statusIconNew.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                }
                layoutParams = (RelativeLayout.LayoutParams)holder.statusBelowIcon.getLayoutParams();
                // Bottom-right corner, 4 raw pixels inside the image; unlike the icon above, this
                // offset is not scaled by density.
                layoutParams.topMargin = height + top - layoutParams.height - 4;
                layoutParams.leftMargin = left + width - layoutParams.width - 4;
                ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                holder.statusBelowIcon.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                layoutParams = (RelativeLayout.LayoutParams)holder.saveCheckBox.getLayoutParams();
                // The check box and the time-limit icon both sit 4 px inside the image's
                // bottom-left corner, at the same spot.
                layoutParams.topMargin = height + top - layoutParams.height - 4;
                layoutParams.leftMargin = left + 4;
                ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                holder.saveCheckBox.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                layoutParams = (RelativeLayout.LayoutParams)holder.statusIconTimeLimit.getLayoutParams();
                layoutParams.topMargin = height + top - layoutParams.height - 4;
                layoutParams.leftMargin = left + 4;
                ShelfThumbnailViewAdapter.applyFreeThumbnailLayoutParams(ShelfThumbnailViewAdapter.this, layoutParams);
                holder.statusIconTimeLimit.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
            }
        };
    }

    /**
     * Per-cell touch handling. mSelectedIndex is set on every event. In edit mode the listener
     * returns false, so the event goes on to the view's own handling. Otherwise events within the
     * ignore window are dropped, events the detector consumes are treated as taps, and all other
     * events are tracked by action.
     */
    public View.OnTouchListener createOnTouchListener(final String strContentsID, final int aPosition, final View view) {
        return new View.OnTouchListener() {
            public boolean onTouch(View touchedView, MotionEvent event) {
                ShelfThumbnailViewAdapter.this.mSelectedIndex = aPosition;
                if (ShelfThumbnailViewAdapter.this.mParent.isEdit()) {
                    return false;
                }
                event.getEventTime();
                ShelfThumbnailViewAdapter.getEventStartTime(ShelfThumbnailViewAdapter.this);
                Logger2.debug();
                // Inside the ignore window the gesture detector never sees the event. An active
                // press is cleared and true returned; with no press the event falls through to the
                // final return true.
                if (event.getEventTime() - ShelfThumbnailViewAdapter.getEventStartTime(ShelfThumbnailViewAdapter.this) < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME) {
                    if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                        ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                        ShelfThumbnailViewAdapter.this.mTouchedView = null;
                        ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                        return true;
                    }
                } else if (!ShelfThumbnailViewAdapter.this.mGestureDetector.onTouchEvent(event)) {
                    String.valueOf(event.getAction());
                    Logger2.trace();
                    switch (event.getAction()) {
                        default:
                            return true;
                        case 0:
                            // getView tags each non-dragged thumbnail with itself, so the tag here
                            // is the ImageView to tint. A null tag leaves no press to tint.
                            View thumbnailView = (ImageView)view.findViewById(R.id.thumbnail);
                            if (thumbnailView != null)
                                ShelfThumbnailViewAdapter.this.mTouchedView = (ImageView)thumbnailView.getTag();
                            ShelfThumbnailViewAdapter.this.mLongTouchedView = view;
                            return true;
                        // A cancel with no active press breaks out and reaches the final return
                        // true.
                        case 3:
                            if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                                ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                                ShelfThumbnailViewAdapter.this.mTouchedView = null;
                                ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                                return true;
                            }
                            break;
                        case 1:
                            if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                                ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                                ShelfThumbnailViewAdapter.this.mTouchedView = null;
                                ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                            }
                            return true;
                    }
                } else {
                    // A consumed event, meaning a tap. Its time is stamped first so a repeat
                    // within ON_CLICK_IGNORE_TIME is dropped. The full model is then resolved with
                    // the same home-shelf rule as setCheckedOnItem, and a stale position returns
                    // false.
                    ShelfThumbnailViewAdapter.setEventStartTime(ShelfThumbnailViewAdapter.this, event.getEventTime());
                    int i = aPosition;
                    BookTitleModel bookTitleModel;
                    try {
                        bookTitleModel = ShelfThumbnailViewAdapter.this.mShelfID != 1 || !(ShelfThumbnailViewAdapter.this.mParent instanceof HomeFragment) ? ShelfThumbnailViewAdapter.this.getBookCache().getBookTitleModel(ShelfThumbnailViewAdapter.this.mBooks.get(i), ShelfThumbnailViewAdapter.this.mShelfID) : ShelfThumbnailViewAdapter.this.getBookCache().getBookTitleModel(ShelfThumbnailViewAdapter.this.mBooks.get(i), 0);
                    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                        ShelfThumbnailViewAdapter.this.mBooks.size();
                        Logger2.warn();
                        Logger2.logException(indexOutOfBoundsException);
                        return false;
                    }
                    // Always false in this class, so the checks below always run here.
                    if (ShelfThumbnailViewAdapter.this.isSkipContentsCheck(bookTitleModel)) {
                        ShelfThumbnailViewAdapter.this.openViewer(touchedView, aPosition);
                        return true;
                    }
                    // A group entry opens its series grid when isExecStac is true, which it always
                    // is here. The parent scrolls to the tapped position first, and the press is
                    // cleared afterwards.
                    if (bookTitleModel.isGroupContents(((AbstractBSBaseFragment)ShelfThumbnailViewAdapter.this.mParent).mIsNeedNew) && ShelfThumbnailViewAdapter.this.isExecStac()) {
                        ((AbstractBSMainFragment)ShelfThumbnailViewAdapter.this.mParent).toScroll(i);
                        ((BSFragmentActivity)ShelfThumbnailViewAdapter.this.mContext).goToGroupGridFragment(ShelfThumbnailViewAdapter.this.mShelfID, bookTitleModel.getTitleID());
                        AnalyticsTracker.getInstance().logEvent("view_series");
                        if (ShelfThumbnailViewAdapter.this.mTouchedView != null) {
                            ShelfThumbnailViewAdapter.this.mTouchedView.setColorFilter(null);
                            ShelfThumbnailViewAdapter.this.mTouchedView = null;
                            ShelfThumbnailViewAdapter.this.mLongTouchedView = null;
                            return true;
                        }
                    } else {
                        // Because && binds tighter than ||, this reads: downloading, or (sample
                        // shelf and no purchase date), or checkLastMember. When none of these
                        // holds, this tap opens nothing and the listener returns true.
                        if (bookTitleModel.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOADING || ShelfUtil.isSampleContentsShelf(bookTitleModel.getShelfID()) && bookTitleModel.getPurchaseDate() == null || ShelfUtil.checkLastMember(ShelfThumbnailViewAdapter.this.mContext)) {
                            String contentsID = bookTitleModel.getContentsID();
                            // An expired licence shows a warning instead of opening. OK deletes
                            // the content through PositiveTimeLimitClickListener and Cancel does
                            // nothing. A licence that has not expired falls through to openViewer.
                            if (new BookLicenseChecker(bookTitleModel.getTitleID(), bookTitleModel.getVolNo()).isExpired()) {
                                Logger2.trace();
                                // Sample-shelf content gets a fixed plain-text warning and a
                                // SearchKeyListener; every other shelf gets the HTML time-limit
                                // message below.
                                if (ShelfUtil.isSampleContentsShelf(bookTitleModel.getShelfID())) {
                                    PositiveTimeLimitClickListener positiveTimeLimitClickListener = new PositiveTimeLimitClickListener(contentsID);
                                    NegativeTimeLimitClickListener negativeTimeLimitClickListener = new NegativeTimeLimitClickListener();
                                    String message = ShelfThumbnailViewAdapter.this.mContext.getString(R.string.IDS_CONTENTS_DELETE_CONTENTS_WARNING_FOR_EXPIRATION_SAMPLE);
                                    Logger2.trace();
                                    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(ShelfThumbnailViewAdapter.this.mContext);
                                    builder.setTitle(R.string.TITLE_WARNING);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.IDS_CMN_OK, positiveTimeLimitClickListener);
                                    builder.setNegativeButton(R.string.IDS_CMN_CANCEL, negativeTimeLimitClickListener);
                                    builder.setOnKeyListener(new SearchKeyListener(5));
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return true;
                                }
                                String timeLimitMessage = ShelfUtil.getTimeLimitMessage(ShelfThumbnailViewAdapter.this.mContext);
                                PositiveTimeLimitClickListener positiveTimeLimitClickListener = new PositiveTimeLimitClickListener(contentsID);
                                NegativeTimeLimitClickListener negativeTimeLimitClickListener = new NegativeTimeLimitClickListener();
                                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(ShelfThumbnailViewAdapter.this.mContext);
                                builder.setTitle(R.string.TITLE_WARNING);
                                builder.setMessage(Html.fromHtml(timeLimitMessage));
                                builder.setPositiveButton(R.string.IDS_CMN_OK, positiveTimeLimitClickListener);
                                builder.setNegativeButton(R.string.IDS_CMN_CANCEL, negativeTimeLimitClickListener);
                                builder.setCancelable(true);
                                // The message view is looked up after show(), once the dialog has
                                // built its layout.
                                Dialog dialog = builder.create();
                                dialog.show();
                                // make links in the HTML message clickable
                                ((TextView)dialog.findViewById(16908299)).setMovementMethod(LinkMovementMethod.getInstance());
                                return true;
                            }
                            ShelfThumbnailViewAdapter.this.openViewer(touchedView, aPosition);
                            return true;
                        }
                    }
                }
                return true;
            }
        };
    }

    /**
     * Finds each overlay once per inflated cell. getView keeps the holder in the cell's tag, so a
     * recycled cell skips these lookups.
     */
    public ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.saveCheckBox = (CheckBox)view.findViewById(2131296412);
        viewHolder.bookTitle = (TextView)view.findViewById(R.id.book_title);
        viewHolder.statusIconNew = (ImageView)view.findViewById(R.id.statusIconUpper);
        viewHolder.statusIconTimeLimit = (ImageView)view.findViewById(R.id.status_icon_time_limit);
        viewHolder.statusBelowIcon = (ImageView)view.findViewById(R.id.statusIcon_below);
        viewHolder.bookThumb = (ThumbnailView)view.findViewById(R.id.thumbnail);
        viewHolder.downloadProgressBar = (ProgressBar)view.findViewById(R.id.progress_download_book);
        viewHolder.downloadFilter = (RelativeLayout)view.findViewById(R.id.download_filter);
        return viewHolder;
    }

    /**
     * Rounds to the nearest pixel for positive values. Density 1.5 and value 2 give (int)(3.0 +
     * 0.5) = 3; density 2.625 gives (int)5.75 = 5. Negative results are truncated toward zero
     * rather than rounded.
     */
    public int dip(int value) {
        return (int)(this.mDensity * value + 0.5F);
    }

    /**
     * Clears the drag index and redraws, so the cell hidden during the drag shows again.
     */
    public void endDrag() {
        this.mDragView = -1;
        notifyDataSetChanged();
    }

    /**
     * An empty or null list reports one row when there is an empty view to show in it, and zero
     * otherwise.
     */
    public int getCount() {
        if (this.mBooks == null || this.mBooks.size() == 0)
            return (this.mEmptyView != null) ? 1 : 0;
        return this.mBooks.size();
    }

    /**
     * Real book count; the placeholder row for the empty view is never counted.
     */
    public int getCountImmediate() {
        if (this.mBooks == null)
            return 0;
        return this.mBooks.size();
    }

    public int getNewArrivalDrawable() {
        return R.drawable.shelf_icon_newarrival;
    }

    public int getNewCheckDrawable() {
        return R.drawable.shelf_icon_newarrival;
    }

    /**
     * Reads the index the touch listener writes on every event; onLongPress resets it to -1.
     */
    public int getSelectedViewId() {
        return this.mSelectedIndex;
    }

    public ShelfLayoutInfo getShelfLayoutInfo() {
        return this.mShelfLayoutInfo;
    }

    public int getThumbnailNumByColumn() {
        return this.mShelfLayoutInfo.getThumbnailNumByColumn();
    }

    public int getUnreadDrawable() {
        return R.drawable.shelf_icon_unreadindicator;
    }

    /**
     * Binds one cell. It first resolves the model and contents ID, returning the empty view when
     * there is nothing to show. It then reuses or inflates the cell, resets its overlays, and
     * applies status, thumbnail, touch, drag, animation and download state in that order.
     */
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder viewHolder;
        this.mPosition = position;
        // These status fields are shared by the whole adapter, so they are zeroed for every cell
        // before getBookStatus and setGridIconStatus use them.
        this.mThumbnailStatusOver = 0;
        this.mThumbnailStatusAbove = 0;
        this.mDownloadProgressBarDisp = false;
        String lastDtOpen;
        String contentsID;
        BookTitleModelSmall bookTitleModelSmall;
        if (this.mBooks != null && this.mBooks.size() > 0) {
            try {
                // A position past the end of the list, or a null entry, gives empty strings and no
                // model, and the cell is then bound as a hidden placeholder.
                if (this.mBooks.size() > position && this.mBooks.get(position) != null) {
                    lastDtOpen = this.mBooks.get(position).getLastDtOpen();
                    contentsID = this.mBooks.get(position).getContentsID();
                    // The home shelf looks its models up in the cache under shelf 0; other shelves
                    // use the list entry as it is.
                    if (this.mShelfID == 1 && this.mParent instanceof HomeFragment) {
                        bookTitleModelSmall = getBookCache().getBookTitleModel(this.mBooks.get(position), 0);
                    } else {
                        bookTitleModelSmall = this.mBooks.get(position);
                    }
                    // mGroupInfo is adapter-wide state that setGridIconStatus reads for this same
                    // cell.
                    this.mGroupInfo = bookTitleModelSmall.isGroupContents(((AbstractBSBaseFragment)this.mParent).mIsNeedNew);
                } else {
                    lastDtOpen = "";
                    contentsID = "";
                    bookTitleModelSmall = null;
                }
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                Logger2.logException(indexOutOfBoundsException);
                return getEmptyView();
            }
        } else {
            // An empty list with an empty view returns that view for its single row. With no empty
            // view, an invisible placeholder cell is built instead.
            if (this.mEmptyView != null)
                return getEmptyView();
            lastDtOpen = "";
            contentsID = "";
            bookTitleModelSmall = null;
        }
        if (contentsID == null)
            contentsID = "";
        // A recycled view is reused only if it carries a ViewHolder tag; any other view, such as
        // the empty view, is replaced by a fresh inflation.
        if (view != null && (ViewHolder)view.getTag() != null) {
            viewHolder = (ViewHolder)view.getTag();
        } else {
            view = this.mLayoutInflater.inflate(this.mBookResouceId, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        }
        // No contents ID and no open date makes the cell a placeholder: every overlay is made
        // INVISIBLE (4), which keeps the grid spacing.
        if (StringUtil.isEmpty(contentsID) && StringUtil.isEmpty(lastDtOpen)) {
            setViewVisibility(viewHolder, 4);
            return view;
        }
        // A recycled cell keeps whatever state it showed before, so everything is made VISIBLE (0)
        // and then each overlay is hidden, unchecked and untinted before this book's state is
        // applied.
        setViewVisibility(viewHolder, 0);
        viewHolder.statusIconNew.setVisibility(4);
        viewHolder.statusBelowIcon.setVisibility(4);
        viewHolder.saveCheckBox.setChecked(false);
        viewHolder.bookThumb.setColorFilter(null);
        viewHolder.downloadFilter.setVisibility(4);
        viewHolder.statusIconTimeLimit.setVisibility(4);
        // Reached when the home-shelf cache lookup gives null; the empty view, possibly null, is
        // returned in place of the prepared cell.
        if (bookTitleModelSmall == null)
            return getEmptyView();
        viewHolder.bookThumb.setFrameBorder(1, 1);
        checkEditMode(viewHolder.saveCheckBox, contentsID);
        getBookStatus(bookTitleModelSmall);
        // Group entries outside the home fragment never show the time-limit icon. Other entries
        // show it only when their read expiration is non-empty.
        if (bookTitleModelSmall.isGroupContents(((AbstractBSBaseFragment)this.mParent).mIsNeedNew) && !(this.mParent instanceof HomeFragment)) {
            viewHolder.statusIconTimeLimit.setVisibility(4);
        } else {
            String readExpiration = bookTitleModelSmall.getRead_expiration();
            if (readExpiration != null && !readExpiration.equals("")) {
                viewHolder.statusIconTimeLimit.setVisibility(0);
            } else {
                viewHolder.statusIconTimeLimit.setVisibility(4);
            }
        }
        // A new listener is made for each bind, so overlay positions always follow this cell's
        // holder.
        viewHolder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(viewHolder));
        // The last argument is true only for group entries, because isExecStac is always true
        // here.
        ThumbnailLoader.getInstance().setThumbnail(viewHolder.bookThumb, bookTitleModelSmall.getImageURL(), bookTitleModelSmall.isGroupContents(((AbstractBSBaseFragment)this.mParent).mIsNeedNew) && isExecStac());
        // Replaces the listener from any earlier bind, so taps use this position and this cell.
        viewHolder.bookThumb.setOnTouchListener(createOnTouchListener(contentsID, position, view));
        // Shelf 6 sets the title, icons and progress and returns at once, skipping the drag,
        // animation and download-overlap handling below; the title text is set only on this path.
        if (this.mShelfID == 6) {
            viewHolder.bookTitle.setText(bookTitleModelSmall.getTitle());
            setGridIconStatus(viewHolder, bookTitleModelSmall);
            setProgress(viewHolder.downloadProgressBar, bookTitleModelSmall);
            return view;
        }
        // The dragged position keeps its slot but shows no thumbnail or overlays.
        if (position == this.mDragView) {
            viewHolder.bookThumb.setVisibility(4);
            viewHolder.saveCheckBox.setVisibility(4);
            viewHolder.statusBelowIcon.setVisibility(4);
            viewHolder.statusIconNew.setVisibility(4);
            viewHolder.downloadProgressBar.setVisibility(4);
            viewHolder.downloadFilter.setVisibility(4);
        } else {
            setGridIconStatus(viewHolder, bookTitleModelSmall);
            // The touch listener reads this tag on ACTION_DOWN to find the ImageView to tint.
            viewHolder.bookThumb.setTag(viewHolder.bookThumb);
            setProgress(viewHolder.downloadProgressBar, bookTitleModelSmall);
            // The download filter is shown exactly when the progress bar is.
            viewHolder.downloadFilter.setVisibility(viewHolder.downloadProgressBar.getVisibility());
        }
        // Cells the activity is currently animating stay hidden.
        if (!StringUtil.isEmpty(contentsID) && this.mParent.mActivity.isAnimateContents(bookTitleModelSmall)) {
            viewHolder.bookThumb.setVisibility(4);
            viewHolder.saveCheckBox.setVisibility(4);
            viewHolder.statusBelowIcon.setVisibility(4);
            viewHolder.statusIconTimeLimit.setVisibility(4);
            viewHolder.statusIconNew.setVisibility(4);
            viewHolder.bookThumb.setColorFilter(null);
        }
        // While a download is in progress, the status icons are hidden so that only the progress
        // overlay shows.
        if (viewHolder.downloadProgressBar.getVisibility() == 0) {
            if (viewHolder.statusIconNew != null)
                viewHolder.statusIconNew.setVisibility(4);
            viewHolder.statusBelowIcon.setVisibility(4);
            viewHolder.statusIconTimeLimit.setVisibility(4);
        }
        return view;
    }

    /**
     * hasCheck and isExecStac always return true, and isSkipContentsCheck always returns false, in
     * this class.
     */
    public boolean hasCheck() {
        return true;
    }

    public boolean isExecStac() {
        return true;
    }

    public boolean isSkipContentsCheck(BookTitleModel bookTitleModel) {
        return false;
    }

    /**
     * Removes the item first and then inserts it, so toPosition indexes the shortened list. For
     * [A,B,C,D] moved from 0 to 2: removing gives [B,C,D] and inserting at 2 gives [B,C,A,D].
     * mDragView follows the item to its new slot.
     */
    public void moveBooksData(int fromPosition, int toPosition) {
        BookTitleModelSmall bookTitleModelSmall = this.mBooks.remove(fromPosition);
        this.mBooks.add(toPosition, bookTitleModelSmall);
        this.mDragView = toPosition;
        this.mParent.setEditRow(true);
        notifyDataSetChanged();
    }

    /**
     * Applies one visibility to every overlay and to the thumbnail; the title text is not touched.
     */
    public void setViewVisibility(ViewHolder viewHolder, int visibility) {
        viewHolder.saveCheckBox.setVisibility(visibility);
        viewHolder.statusIconNew.setVisibility(visibility);
        viewHolder.statusBelowIcon.setVisibility(visibility);
        viewHolder.bookThumb.setVisibility(visibility);
        viewHolder.downloadProgressBar.setVisibility(visibility);
        viewHolder.downloadFilter.setVisibility(visibility);
        viewHolder.statusIconTimeLimit.setVisibility(visibility);
    }

    public void startDrag(int dragView) {
        this.mDragView = dragView;
        notifyDataSetChanged();
    }

    /**
     * Redraws after the base class replaces the data; updateShelfViewData below does not redraw.
     */
    public void updateData(ArrayList<BookTitleModelSmall> books) {
        super.updateData(books);
        notifyDataSetChanged();
    }

    public void updateShelfViewData(ArrayList<BookTitleModelSmall> books) {
        super.updateShelfViewData(books);
    }

    public class NegativeClickListener implements DialogInterface.OnClickListener {
        private NegativeClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Cancel does nothing beyond the dialog's own dismissal.
     */
    public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {
        private NegativeTimeLimitClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Opens by mSelectedIndex as it stands when the button is clicked. If it is -1 by then,
     * openViewer's range check catches the error and logs it.
     */
    public class PositiveClickListener implements DialogInterface.OnClickListener {
        View view;

        public PositiveClickListener(View view) {
            this.view = view;
        }

        public void onClick(DialogInterface dialog, int which) {
            ShelfThumbnailViewAdapter.this.openViewer(this.view, ShelfThumbnailViewAdapter.this.mSelectedIndex);
        }
    }

    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {
        private String mContentsId;

        public PositiveTimeLimitClickListener(String contentsId) {
            this.mContentsId = contentsId;
        }

        /**
         * Runs in order: delete the book's files, update the shelf record, remove the entry from
         * the parent, refresh the shelf and log the removal. A database or server exception skips
         * the remaining steps and is only logged.
         */
        public void onClick(DialogInterface dialog, int which) {
            try {
                AppPaths.deleteBookFiles(BookDatabase.getInstance().getBookTitle(this.mContentsId), ShelfThumbnailViewAdapter.this.mContext);
                BookDatabase.getInstance().updateShelfData(this.mContentsId);
                ShelfThumbnailViewAdapter.this.mParent.removeTimeLimitContents(this.mContentsId);
                ShelfThumbnailViewAdapter.this.mParent.mActivity.refreshShelf();
                Bundle bundle = new Bundle();
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException databaseException) {
                databaseException.getMessage();
                Logger2.warn();
            } catch (ServerException serverException) {
                serverException.getMessage();
                Logger2.warn();
            }
        }
    }

    /**
     * Overlay views of one cell, found once by createViewHolder and kept in the cell's tag.
     */
    public static class ViewHolder {
        ThumbnailView bookThumb;

        TextView bookTitle;

        RelativeLayout downloadFilter;

        ProgressBar downloadProgressBar;

        CheckBox saveCheckBox;

        ImageView statusBelowIcon;

        ImageView statusIconNew;

        ImageView statusIconTimeLimit;
    }
}
