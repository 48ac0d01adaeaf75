/*
 * A GridView for editing a bookshelf. In edit mode a tap toggles a book's checkbox, and a 400 ms
 * long press lifts an enlarged, half-transparent copy of its thumbnail into a window that follows
 * the finger. While dragging, reaching another cell calls the adapter's moveBooksData one step at
 * a time. Holding the finger near the top or bottom makes a Handler page the grid again and again.
 * mStatus links the phases: ST_ACTION_DOWN after a touch, ST_DRAGGING after the long press,
 * ST_DRAG_SCROLLING in an edge zone, and ST_NON after release or cancel.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import app.display.Logger2;

public class BookEditGridView
  extends GridView
{
  private static final String LOG_TAG = "BookEditGridView";
  static final int LONG_PRESS_INTERVAL = 400;
  static final int LONG_PRESS_MSG = 0;
  static final int SCROLL_DW_FAST_AREA = 50;
  static final int SCROLL_DW_MSG = 2;
  static final int SCROLL_DW_SLOW_AREA = 100;
  static final int SCROLL_INTERVAL_FAST = 400;
  static final int SCROLL_INTERVAL_SLOW = 1000;
  static final int SCROLL_UP_FAST_AREA = 0;
  static final int SCROLL_UP_MSG = 1;
  static final int SCROLL_UP_SLOW_AREA = 50;
  private WindowManager.LayoutParams mWindowParams;
  private WindowManager mWm;
  private OnDragListener mOnDragListener = null;
  private ShelfLayoutInfo mShelfLayoutInfo = null;
  private ShelfThumbnailViewAdapter mAdapter = null;
  /**
   * Adapter position under the last accepted ACTION_DOWN; while it is still -1, the long-press
   * message starts no drag.
   */
  private int mActionDownPos = -1;
  /**
   * Slot the dragged book occupies now; moveDrag updates it after each move so the next move
   * starts from there, and endDrag resets it to -1.
   */
  private int mDragStartPos = -1;
  private STATUS mStatus = STATUS.ST_NON;
  private MotionEvent mActionDownEvent = null;
  private int mActionDownX = -1;
  private int mActionDownY = -1;
  private int mDragCurrentX = -1;
  private int mDragCurrentY = -1;
  /**
   * Distance from the finger to the floating copy's top-left corner, set in startDrag so the copy
   * keeps its place relative to the finger.
   */
  private int mDragOffsetX = 0;
  private int mDragOffsetY = 0;
  private SCROLL_SPEED mScrollSpeed = SCROLL_SPEED.SLOW;
  private ImageView mDragView = null;
  private Bitmap mDragBitmap = null;
  private int mNumColumns = 0;
  private int mNumRows = 0;
  private int mNumPageRows = 0;
  private int mRowHeight = 200;
  private int mPageHeight = -1;
  private int mAllHeight = -1;
  private int mNumPageItems = 0;
  /**
   * bEditGrid turns on the custom touch handling; bDragGrid stays true from startDrag to endDrag
   * and sends touches to the drag branch.
   */
  private boolean bEditGrid = false;
  private boolean bDragGrid = false;
  /**
   * Message 0 starts a drag; messages 1 and 2 page up or down and resend themselves, so edge
   * scrolling repeats until the grid reaches an end or the messages are removed.
   */
  private Handler mDragHandler = new Handler()
  {
    public void handleMessage(Message paramMessage)
    {
      int firstVisiblePosition = BookEditGridView.this.getFirstVisiblePosition();
      int lastVisiblePosition = BookEditGridView.this.getLastVisiblePosition();
      int what = paramMessage.what;
      if (what == LONG_PRESS_MSG)
      {
        // long press: start dragging the touched item
        if (mActionDownPos != -1)
        {
          mStatus = STATUS.ST_DRAGGING;
          BookEditGridView.this.startDrag(mActionDownX, mActionDownY, mActionDownPos);
        }
      }
      else if (what == SCROLL_UP_MSG)
      {
        if (firstVisiblePosition > 0)
        {
          // Pages up one screen, clamped at the first item; with 12 items per page, first visible
          // 12 goes to 0, and 5 gives -7, which is clamped to 0.
          int position = firstVisiblePosition - mNumPageItems;
          if (position < 0) {
            position = 0;
          }
          mStatus = STATUS.ST_DRAG_SCROLLING;
          BookEditGridView.this.setSelection(position);
          Logger2.trace();
          // Speed is read at each resend, so a zone change made in onTouchEvent takes effect at
          // the next step: 400 ms when fast, 1000 ms when slow.
          sendEmptyMessageDelayed(paramMessage.what, mScrollSpeed == SCROLL_SPEED.FAST ? 400L : 1000L);
        }
      }
      else if (what == SCROLL_DW_MSG)
      {
        if (lastVisiblePosition < mAdapter.getCount() - 1)
        {
          int position = firstVisiblePosition + mNumPageItems;
          // Guarantees progress when more than a page is visible; for example, first 10, last 30
          // and 12 per page give 22, which is raised to 31.
          if (position < lastVisiblePosition) {
            position = lastVisiblePosition + 1;
          }
          mStatus = STATUS.ST_DRAG_SCROLLING;
          BookEditGridView.this.setSelection(position);
          Logger2.trace();
          sendEmptyMessageDelayed(paramMessage.what, mScrollSpeed == SCROLL_SPEED.FAST ? 400L : 1000L);
        }
      }
    }
  };
  
  public BookEditGridView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    dragSetup();
  }
  
  private void dragSetup()
  {
    mWm = ((WindowManager)getContext().getSystemService("window"));
    mWindowParams = new WindowManager.LayoutParams();
    // Window parameters are built once for the floating copy; alpha 0.5 makes it half transparent,
    // and x and y are rewritten on every move.
    mWindowParams.gravity = 51;
    mWindowParams.height = -2;
    mWindowParams.width = -2;
    mWindowParams.flags = 664;
    mWindowParams.format = -3;
    mWindowParams.windowAnimations = LONG_PRESS_MSG;
    mWindowParams.x = LONG_PRESS_MSG;
    mWindowParams.y = LONG_PRESS_MSG;
    mWindowParams.alpha = 0.5F;
  }
  
  private BookEditBookView getChildByPosition(int paramInt)
  {
    // Turns an adapter position into a child index by subtracting the first visible position, so
    // only on-screen positions work; position 14 with first visible 12 is child 2.
    return (BookEditBookView)getChildAt(paramInt - getFirstVisiblePosition()).findViewById(2131296471);
  }
  
  private ImageView getChildThumbnailByPosition(int paramInt)
  {
    return (ImageView)getChildAt(paramInt - getFirstVisiblePosition()).findViewById(2131296422);
  }
  
  private void startDrag(int paramInt1, int paramInt2, int paramInt3)
  {
    bDragGrid = true;
    mStatus = STATUS.ST_DRAGGING;
    mDragCurrentX = paramInt1;
    mDragCurrentY = paramInt2;
    mDragStartPos = paramInt3;
    ImageView localImageView = getChildThumbnailByPosition(mDragStartPos);
    // Draws the thumbnail into a bitmap of the same size, then makes a copy scaled 1.2 times for
    // the floating view.
    Bitmap localBitmap = Bitmap.createBitmap(localImageView.getWidth(), localImageView.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas();
    localCanvas.setBitmap(localBitmap);
    localImageView.draw(localCanvas);
    Object localObject = new Matrix();
    ((Matrix)localObject).postScale(1.2F, 1.2F);
    mDragBitmap = Bitmap.createBitmap(localBitmap, LONG_PRESS_MSG, LONG_PRESS_MSG, localBitmap.getWidth(), localBitmap.getHeight(), (Matrix)localObject, true);
    localObject = new Rect();
    localImageView.getGlobalVisibleRect((Rect)localObject, new Point());
    // Screen corner minus touch point, with y raised another 40 pixels; a left edge of 100 and a
    // touch at x 130 give -30, so the copy starts at x 100.
    mDragOffsetX = (((Rect)localObject).left - paramInt1);
    mDragOffsetY = (((Rect)localObject).top - paramInt2 - 40);
    if (mDragView != null) {
      try
      {
        mWm.removeView(mDragView);
      }
      catch (Exception localException) {}
    }
    mDragView = new ImageView(getContext());
    mDragView.setImageBitmap(mDragBitmap);
    mWm.addView(mDragView, mWindowParams);
    paramInt1 = mDragCurrentX;
    mWindowParams.x = (mDragOffsetX + paramInt1 + LONG_PRESS_MSG);
    paramInt3 = mDragCurrentY;
    mWindowParams.y = (mDragOffsetY + paramInt3 + LONG_PRESS_MSG);
    mWm.updateViewLayout(mDragView, mWindowParams);
    mAdapter.startDrag(mDragStartPos);
    if (mOnDragListener != null) {
      mOnDragListener.onDragStart();
    }
  }
  
  private void endDrag()
  {
    // The listener is told before the state is cleared; an exception from removeView is ignored so
    // the rest of the reset still runs.
    if (mOnDragListener != null) {
      mOnDragListener.onDragEnd();
    }
    bDragGrid = false;
    mStatus = STATUS.ST_NON;
    mDragCurrentX = -1;
    mDragCurrentY = -1;
    mDragStartPos = -1;
    try
    {
      mWm.removeView(mDragView);
    }
    catch (Exception localException) {}
    mDragView = null;
    mDragBitmap = null;
    mAdapter.endDrag();
  }
  
  private boolean moveDrag(int paramInt1, int paramInt2)
  {
    // Moves the floating copy, then finds the cell under the finger. A position past
    // getCountImmediate is clamped to the last item. No cell (-1) or the current slot returns
    // false and changes nothing.
    mWindowParams.x = (mDragOffsetX + paramInt1 + LONG_PRESS_MSG);
    mWindowParams.y = (mDragOffsetY + paramInt2 + LONG_PRESS_MSG);
    mWm.updateViewLayout(mDragView, mWindowParams);
    int i = pointToPosition(paramInt1, paramInt2);
    paramInt1 = i;
    if (i >= mAdapter.getCountImmediate()) {
      paramInt1 = mAdapter.getCountImmediate() - 1;
    }
    if (paramInt1 == -1) {
      return false;
    }
    paramInt2 = mDragStartPos;
    if (paramInt1 == paramInt2) {
      return false;
    }
    mAdapter.moveBooksData(paramInt2, paramInt1);
    mDragStartPos = paramInt1;
    return true;
  }
  
  private void moveDragLast()
  {
    // Used on release near the bottom when moveDrag made no move there, so the book goes to the
    // last position.
    mAdapter.moveBooksData(mDragStartPos, mAdapter.getCountImmediate() - 1);
  }
  
  public Point getItemCenter(int paramInt)
  {
    View localView = getChildByPosition(paramInt);
    paramInt = localView.getLeft();
    // x is the horizontal midpoint of the item view; left 100 and right 300 give 200.
    paramInt = (localView.getRight() - paramInt) / 2 + paramInt;
    int i = localView.getBottom();
    int j = localView.getTop();
    return new Point(paramInt, i - j);
  }
  
  public ListAdapter getAdapter()
  {
    super.getAdapter();
    return mAdapter;
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    if (!bEditGrid) {
      return super.onTouchEvent(paramMotionEvent);
    }
    // While dragging, every action is consumed and super is never called, so the grid does not
    // scroll under the finger; actions are MotionEvent MOVE 2, UP 1, CANCEL 3 and OUTSIDE 4.
    if (bDragGrid)
    {
      int i = (int)paramMotionEvent.getX();
      int j = (int)paramMotionEvent.getY();
      switch (paramMotionEvent.getAction())
      {
      default: 
        return true;
      case 4: 
        Logger2.trace();
        return true;
      case 2: 
        switch (mStatus)
        {
        default: 
          Logger2.trace();
          return true;
        case ST_DRAG_SCROLLING: 
          // Zones: above the view is fast, the top 50 px slow, the bottom 50 px fast and the 50 px
          // above that slow; anywhere else stops the scroll messages. With page height 1000, y 960
          // is fast, 920 slow and 500 stops.
          if (j < 0) {
            mScrollSpeed = SCROLL_SPEED.FAST;
          } else if (j < 50) {
            mScrollSpeed = SCROLL_SPEED.SLOW;
          } else if (j > mPageHeight - 50) {
            mScrollSpeed = SCROLL_SPEED.FAST;
          } else if (j > mPageHeight - 100) {
            mScrollSpeed = SCROLL_SPEED.SLOW;
          } else {
            mDragHandler.removeMessages(1);
            mDragHandler.removeMessages(2);
            mStatus = STATUS.ST_DRAGGING;
          }
          // A squared distance over 200 means a move of more than about 14 px; dx 10 and dy 10
          // give exactly 200 and are ignored, while 11 and 10 give 221.
          if ((int)(Math.pow(i - mDragCurrentX, 2.0D) + Math.pow(j - mDragCurrentY, 2.0D)) > 200)
          {
            Logger2.trace();
            mDragCurrentX = i;
            mDragCurrentY = j;
            moveDrag(i, j);
            return true;
          }
          break;
        case ST_DRAGGING: 
          // Entering a zone schedules slow scrolling after 400 ms; the switch to ST_DRAG_SCROLLING
          // keeps later moves from scheduling it again.
          if (j < 50)
          {
            mStatus = STATUS.ST_DRAG_SCROLLING;
            mScrollSpeed = SCROLL_SPEED.SLOW;
            mDragHandler.sendEmptyMessageDelayed(1, 400L);
          }
          if (j > mPageHeight - 100)
          {
            mStatus = STATUS.ST_DRAG_SCROLLING;
            mScrollSpeed = SCROLL_SPEED.SLOW;
            mDragHandler.sendEmptyMessageDelayed(2, 400L);
          }
          if ((int)(Math.pow(i - mDragCurrentX, 2.0D) + Math.pow(j - mDragCurrentY, 2.0D)) > 200)
          {
            Logger2.trace();
            mDragCurrentX = i;
            mDragCurrentY = j;
            moveDrag(i, j);
            return true;
          }
          break;
        }
        break;
      case 1: 
        switch (mStatus)
        {
        default: 
          break;
        case ST_DRAG_SCROLLING: 
          Logger2.trace();
          mDragHandler.removeMessages(1);
          mDragHandler.removeMessages(2);
          // On release while scrolling, y is pulled to the zone border before the final move, and
          // the drag then ends.
          if (j < 50)
          {
            moveDrag(i, 50);
          }
          else if (j > getHeight() - 100)
          {
            if (!moveDrag(i, getHeight() - 100)) {
              moveDragLast();
            }
          }
          else {
            moveDrag(i, j);
          }
          endDrag();
          return true;
        case ST_DRAGGING: 
          Logger2.trace();
          mDragHandler.removeMessages(1);
          mDragHandler.removeMessages(2);
          endDrag();
          return true;
        }
        break;
      // Cancel drops pending scroll messages and ends the drag with no final move.
      case 3: 
        Logger2.trace();
        mDragHandler.removeMessages(1);
        mDragHandler.removeMessages(2);
        endDrag();
        return true;
      }
      return true;
    }
    else
    {
      // Not dragging yet: track a tap or long press here, then still let GridView scroll normally.
      onTouchEventBeforeDragStart(paramMotionEvent);
    }
    return super.onTouchEvent(paramMotionEvent);
  }
  
  public void onTouchEventBeforeDragStart(MotionEvent paramMotionEvent)
  {
    int i = (int)paramMotionEvent.getX();
    int j = (int)paramMotionEvent.getY();
    switch (paramMotionEvent.getAction())
    {
    // Only ACTION_DOWN breaks out to the position lookup below; every other action returns inside
    // the switch.
    case 0: 
      break;
    default: 
      return;
    case 4: 
      Logger2.trace();
      mStatus = STATUS.ST_NON;
      mDragHandler.removeMessages(0);
      return;
    case 3: 
      Logger2.trace();
      mStatus = STATUS.ST_NON;
      mDragHandler.removeMessages(0);
      return;
    case 2: 
      // A move of more than 10 px (squared distance over 100) cancels the pending long press; dx 6
      // and dy 8 give exactly 100 and keep it.
      if ((int)(Math.pow(i - mActionDownX, 2.0D) + Math.pow(j - mActionDownY, 2.0D)) > 100)
      {
        Logger2.trace();
        mDragHandler.removeMessages(0);
        mStatus = STATUS.ST_NON;
      }
      return;
    case 1: 
      Logger2.trace();
      // A release still in ST_ACTION_DOWN, before the long press fired, is a tap: it toggles the
      // checkbox and stores the new state in the adapter.
      if (mStatus == STATUS.ST_ACTION_DOWN)
      {
        Logger2.trace();
        BookEditBookView bookView = getChildByPosition(mActionDownPos);
        boolean bool = bookView.clickCheck();
        mAdapter.setCheckedOnItem(mActionDownPos, bool);
        mDragHandler.removeMessages(0);
        mStatus = STATUS.ST_NON;
      }
      mStatus = STATUS.ST_NON;
      mDragHandler.removeMessages(0);
      return;
    }
    Logger2.trace();
    int k = pointToPosition(i, j);
    // Touches on no cell, or on cells at or past getCountImmediate, start nothing; otherwise a
    // long press is scheduled 400 ms later.
    if (k == -1)
    {
      mStatus = STATUS.ST_NON;
      return;
    }
    if (k < mAdapter.getCountImmediate())
    {
      mActionDownPos = k;
      mStatus = STATUS.ST_ACTION_DOWN;
      mActionDownX = i;
      mActionDownY = j;
      mActionDownEvent = paramMotionEvent;
      mDragHandler.sendEmptyMessageDelayed(LONG_PRESS_MSG, 400L);
      return;
    }
    mStatus = STATUS.ST_NON;
  }
  
  public void setAdapter(ListAdapter paramListAdapter)
  {
    // The adapter must be a ShelfThumbnailViewAdapter or the cast throws; layout info is applied
    // before super.setAdapter.
    mAdapter = ((ShelfThumbnailViewAdapter)paramListAdapter);
    mShelfLayoutInfo = mAdapter.getShelfLayoutInfo();
    setLayoutInfo();
    super.setAdapter(paramListAdapter);
  }
  
  public void setEditMode(boolean paramBoolean)
  {
    bEditGrid = paramBoolean;
  }
  
  public void setItemToTop(int paramInt) {}
  
  public void setLayoutInfo()
  {
    mNumColumns = mShelfLayoutInfo.getThumbnailNumByColumn();
    mNumPageRows = mShelfLayoutInfo.getThumbnailShelfRowMinNum(mNumColumns);
    mNumRows = mShelfLayoutInfo.getThumbnailShelfRowNum(mAdapter.getCount(), mNumColumns);
    mPageHeight = mShelfLayoutInfo.getPageHeight();
    // Used as the page-scroll step; 3 columns and 4 page rows give 12.
    mNumPageItems = (mNumColumns * mNumPageRows);
    setNumColumns(mNumColumns);
  }
  
  public void setOnDragListener(OnDragListener paramOnDragListener)
  {
    mOnDragListener = paramOnDragListener;
  }
  
  public static abstract interface OnDragListener
  {
    public abstract void onDragEnd();
    
    public abstract void onDragStart();
  }
  
  public static enum SCROLL_SPEED
  {
    FAST,  SLOW;
    
    private SCROLL_SPEED() {}
  }
  
  public static enum STATUS
  {
    ST_NON,  ST_ACTION_DOWN,  ST_DRAGGING,  ST_DRAG_SCROLLING;
    
    private STATUS() {}
  }
}
