/*
 * A horizontal AdapterView that attaches only the items overlapping its width, lays them out edge
 * to edge and reuses views that scroll off. scrollX is the target offset, moved by the
 * OverScroller and the gesture listener; layoutX is the offset the children reflect. Each onLayout
 * clamps scrollX to [0, maxScroll], recycles, fills and shifts children by layoutX - scrollX, then
 * stores scrollX as layoutX. setInitialPosition and setInitialCoordinate only record a
 * pendingMode, which the next onLayout applies through applyPending before any scrolling.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import app.display.DeviceUtil;
import app.display.Logger2;

import java.util.LinkedList;
import java.util.Objects;

public class HorizontalThumbnailView extends AdapterView<ListAdapter> {
    public OverScroller scroller;

    public GestureDetector gestureDetector;

    public ListAdapter adapter;

    /**
     * Adapter position of the next item to add on the left, one before the first attached child;
     * -1 when none remains.
     */
    public int firstIndex;

    /**
     * Adapter position of the next item to add on the right, one past the last attached child.
     */
    public int lastIndex;

    /**
     * Largest allowed scrollX; Integer.MAX_VALUE until onLayout computes it.
     */
    public int maxScroll;

    public int itemWidth;

    public final float density;

    /**
     * X of the first attached child's left edge, zero or negative when it is partly scrolled off.
     */
    public int firstChildOffset;

    /**
     * Views removed by recycleOffscreen and handed back to adapter.getView as convert views; poll
     * yields null when the list is empty.
     */
    public final LinkedList recycledViews;

    public final ViewerDeferredTask scrollRunnable;

    public final ViewerGestureListener gestureListener;

    /**
     * 0 for none, 1 to place around initialPosition, 2 to restore scrollX; cleared by the next
     * onLayout that has an adapter.
     */
    public int pendingMode;

    public int initialPosition;

    public int layoutX;

    public int scrollX;

    public boolean swallowNextTouch;

    @Override
    public ListAdapter getAdapter() {
        Logger2.debug();
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter value) {
        this.adapter = value;
        // Resetting and clearing children under the same lock as onLayout keeps a layout from
        // running with indices from the old adapter.
        synchronized (this) {
            this.reset();
            this.removeAllViewsInLayout();
            this.requestLayout();
        }
    }

    public HorizontalThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.firstIndex = -1;
        this.lastIndex = 0;
        this.maxScroll = Integer.MAX_VALUE;
        this.itemWidth = 0;
        this.firstChildOffset = 0;
        this.recycledViews = new LinkedList();
        this.swallowNextTouch = false;
        this.scrollRunnable = new ViewerDeferredTask(this, 0);
        this.gestureListener = new ViewerGestureListener(this, 0);
        this.pendingMode = 0;
        this.initialPosition = -1;

        this.density = context.getResources().getDisplayMetrics().density;

        // At density 2.0 a phone gets 84 * 2 + 0.5 = 168.5, truncated to 168 px.
        if (DeviceUtil.isTablet()) {
            this.itemWidth = ((int) ((130 * density) + 0.5f));
        } else {
            this.itemWidth = ((int) ((84 * density) + 0.5f));
        }

        // Must follow the creation of gestureListener, because reset builds the GestureDetector
        // from it.
        this.reset();
    }

    public final void addItemView(int position, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }

        // Index -1 appends and 0 prepends; adding in layout does not request another layout while
        // onLayout runs.
        addViewInLayout(view, position, params, true);
    
        int width = getWidth();
        int height = getHeight();

        // Measuring at once lets fillEdges read the new view's width in the same pass.
        view.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        );
    }

    /**
     * Mode 1 delegates to scrollToEnd, and mode 2 rebuilds the visible range for the stored
     * scrollX. On success it attaches items firstIndex..lastIndex and lays them out. A false
     * result lets onLayout scroll normally.
     */
    public final synchronized boolean applyPending() {
        int mode = pendingMode;

        boolean applied = false;

        if (1 == mode) {
            applied = scrollToEnd();
        } else if (2 == mode) {
            if (this.maxScroll < this.scrollX) {
                this.scrollX = this.maxScroll;
            }

            // Mode 2 with scrollX of 0 applies nothing and leaves ordinary layout to fill from the
            // left.
            if (this.scrollX > 0) {
                this.firstIndex = this.scrollX / this.itemWidth;

                int container = this.getWidth();
                int width = this.itemWidth;

                // Example: itemWidth 168, scrollX 400 and width 1080 give firstIndex 2. The first
                // item shows 104 px, leaving 976, which holds 5 full items plus a partial one, so
                // last is 6 and lastIndex is 8 before capping at count - 1.
                if (this.scrollX % width != 0) {
                    container -= (width - this.scrollX % width);
                }

                int last = container / width;

                if (container % width != 0) {
                    last += 1;
                }

                this.lastIndex = this.firstIndex + last;

                int maxLast = adapter.getCount() - 1;

                if (maxLast < this.lastIndex) {
                    this.lastIndex = maxLast;
                }

                this.layoutX = this.scrollX;
                // In that example the first child starts at -64: item 2 begins at content x 336,
                // and 336 - 400 = -64.
                this.firstChildOffset = -(this.layoutX % this.itemWidth);

                applied = true;
            }
        }

        if (applied) {
            // Both bounds are inclusive here, and children are appended in order.
            for (int i = this.firstIndex; i <= this.lastIndex; i++) {
                final View view = adapter.getView(
                    i,
                    (View) this.recycledViews.poll(),
                    this
                );

                if (view == null) {
                    int count = adapter.getCount();
                    Logger2.error();
                    break;
                }

                addItemView(-1, view);
            }

            // Converts the inclusive range back into the exclusive bounds that fillEdges and
            // recycleOffscreen expect.
            this.firstIndex -= 1;
            this.lastIndex += 1;

            layoutChildren(0);
        }

        return applied;
    }

    /**
     * Positions the strip around initialPosition. It returns true only when the items outnumber
     * the visible slots and initialPosition is above 1; otherwise it returns false so normal
     * layout runs.
     */
    public final boolean scrollToEnd() {
        int pos = initialPosition + 1;
        int width = getWidth();
        int visibleItems = width / itemWidth;

        // Counts whole slots, one fewer when the width divides exactly; width 1080 with itemWidth
        // 168 gives 6.
        if (width % itemWidth == 0) {
            --visibleItems;
        }

        int count = adapter.getCount();

	    if ((visibleItems < count) && (initialPosition > 1)) {
            synchronized (this) {
                this.reset();
                this.removeAllViewsInLayout();
                this.requestLayout();
	        }

	        int adjusted;
            int last;
            int first;
            
	        // Example with 6 slots and initialPosition 10: with count 40, 29 items follow, so the
	        // strip starts at item 9 with scroll 1512. With count 12 only 1 follows, so the last
	        // item is aligned to the right edge: scroll 12 * 168 - 1080 = 936, first 5,
	        // firstChildOffset -96.
	        if ((count - pos) > (visibleItems - 2)) {
                first = initialPosition - 1;
                adjusted  = first * itemWidth;
	            last = first + visibleItems;

                Logger2.debug();
	        } else {
                adjusted = itemWidth * count - width;
	            last = count - 1;

                Logger2.debug();
	            first = last - visibleItems;
	        }
        
	        this.firstChildOffset = -(adjusted % itemWidth);

            this.firstIndex = first;
            this.lastIndex = last;
            this.scrollX = adjusted;
            this.layoutX = adjusted;
                
            return true;
        }

        Logger2.debug();
        
        return false;
    }

    /**
     * offset is the shift not yet applied, so an edge counts as uncovered when its shifted
     * position leaves a gap. Items are appended from lastIndex until the right edge reaches the
     * width or the adapter runs out, then prepended from firstIndex until the left edge reaches 0.
     */
    public final void fillEdges(int offset) {
        View lastView = this.getChildAt(this.getChildCount() - 1);
        int right = lastView != null ? lastView.getRight() : 0;

        while ((right + offset < getWidth()) && (this.lastIndex < adapter.getCount())) {
            final View view = adapter.getView(this.lastIndex, (View)this.recycledViews.poll(), this);

            if (view == null) {
                int count = adapter.getCount();
                Logger2.error();
                break;
            }

            addItemView(-1, view);
	        right += view.getMeasuredWidth();

	        // The real right edge is known only once the final item is attached, so maxScroll is
	        // refined from onLayout's estimate here.
	        if (this.lastIndex == (adapter.getCount() - 1)) {
                this.maxScroll = this.layoutX + right - getWidth();
	        }

	        if (this.maxScroll < 0) {
                this.maxScroll = 0;
	        }

            this.lastIndex += 1;
        }

        View firstView = this.getChildAt(0);
        int left = firstView != null ? firstView.getLeft() : 0;

        while (((left + offset) > 0) && (this.firstIndex >= 0)) {
            final View view = adapter.getView(this.firstIndex, (View)this.recycledViews.poll(), this);

            if (view == null) {
                int count = adapter.getCount();
                Logger2.error();
                break;
            }

            addItemView(0, view);
            left -= view.getMeasuredWidth();

            this.firstIndex -= 1;
            // Moving firstChildOffset left by each prepended width makes layoutChildren start at
            // the new first child.
            this.firstChildOffset -= view.getMeasuredWidth();
        }
    }

    @Override
    public View getSelectedView() {
        Logger2.debug();
        return null;
    }

    @Override
    public void setSelection(int position) {
        Logger2.debug();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        Objects.toString(event);
        Logger2.debug();

        // Each event re-enables the children that onLayout disabled during a fling, before the
        // detector sees the event.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).setEnabled(true);
        }

        boolean handled = this.gestureDetector.onTouchEvent(event);

        // A pending swallow consumes one release event without passing it to the children.
        if (1 == event.getAction() && swallowNextTouch) {
            swallowNextTouch = false;
            return true;
        }

        return super.dispatchTouchEvent(event) | handled;
    }

    /**
     * Replacing the scroller drops any running fling. pendingMode and initialPosition are kept, so
     * a pending position survives setAdapter.
     */
    public final synchronized void reset() {
        this.firstIndex = -1;
        this.lastIndex = 0;
        this.firstChildOffset = 0;
        this.layoutX = 0;
        this.scrollX = 0;
        this.maxScroll = Integer.MAX_VALUE;
        this.scroller = new OverScroller(getContext());
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
    }

    public final void layoutChildren(int offset) {
        if (this.getChildCount() > 0) {
            int left = this.firstChildOffset + offset;
            this.firstChildOffset = left;

            // Each child is followed by a gap equal to its right padding. firstChildOffset keeps
            // the shifted value, so later offsets are relative.
            for (int i = 0; i < getChildCount(); ++i) {
	            View child = getChildAt(i);
                int width = child.getMeasuredWidth();
	            child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width + child.getPaddingRight();
	        }
        }
    }

    public final void recycleOffscreen(int offset) {
        View left = getChildAt(0);

        while ((left != null) && (left.getRight() + offset <= 0)) {
            // Adding the removed width keeps firstChildOffset at the left edge of the new first
            // child.
            this.firstChildOffset += left.getMeasuredWidth();
            this.recycledViews.offer(left);
            removeViewInLayout(left);
            this.firstIndex += 1;
            left = getChildAt(0);
        }

        View right = getChildAt(this.getChildCount() - 1);

        // Removes a child from the right only when its shifted left edge is at or past the width,
        // so it is fully hidden.
        while ((right != null) && (right.getLeft() + offset >= getWidth())) {
            this.recycledViews.offer(right);
            removeViewInLayout(right);
            this.lastIndex -= 1;
            right = getChildAt(this.getChildCount() - 1);
        }
    }

    @Override
    public final synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Logger2.debug();

        if (this.adapter == null) {
            Logger2.error();
            return;
        }

        // This estimate assumes every item is itemWidth wide: 20 items of 168 px in 1080 px give
        // 2280.
        this.maxScroll = itemWidth * this.adapter.getCount() - getWidth();

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        if (this.pendingMode != 0) {
            boolean applied = applyPending();
            // Cleared even when nothing was applied, so a failed placement is not retried.
            this.pendingMode = 0;

            if (true == applied) {
                return;
            }
        }

        if (this.scroller.computeScrollOffset()) {
            this.scrollX = this.scroller.getCurrX();
        }

        // Clamping and forcing the scroller to finish stops a fling at either edge.
        if (this.scrollX <= 0) {
            this.scrollX = 0;
            this.scroller.forceFinished(true);
        }

        if (this.scrollX >= this.maxScroll) {
            this.scrollX = this.maxScroll;
            this.scroller.forceFinished(true);
        }

        // Example: layoutX 100 and scrollX 150 give -50, which moves the children 50 px left.
        // Recycling runs first so freed views can feed fillEdges, and filling runs before
        // layoutChildren so new children get placed.
        int delta = this.layoutX - this.scrollX;

        recycleOffscreen(delta);
        fillEdges(delta);
        layoutChildren(delta);

        this.layoutX = this.scrollX;

        // Children stay disabled while the scroller has not reached its final x.
        if (Math.abs(this.scroller.getFinalX() - this.scroller.getCurrX()) < 0.01) {
            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).setEnabled(true);
            }
        } else {
            for (int i = 0; i < getChildCount(); ++i) {
                getChildAt(i).setEnabled(false);
            }
        }

        if (!this.scroller.isFinished()) {
            Logger2.debug();
            post(this.scrollRunnable);
        }

    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger2.debug();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); ++i) {
	        View child = getChildAt(i);
            // Children are measured against the size from the last layout, not the incoming specs.
            int w = getWidth();
            int h = getHeight();
			
	        child.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
            	MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
            );
        }
    }

    public int getCoordinateX() {
        Logger2.debug();
        return this.layoutX;
    }

    /**
     * Ignored when no adapter is set; otherwise scrollToEnd applies it on the next layout.
     */
    public void setInitialPosition(int value) {
        if (this.adapter == null) {
            Logger2.error();
            return;
        }
        this.initialPosition = value;
        this.pendingMode = 1;
    }

    public void setInitialCoordinate(int value) {
        Logger2.debug();
        this.scrollX = value;
        this.layoutX = value;
        // Setting both fields avoids a shift; applyPending mode 2 rebuilds the range on the next
        // layout that has an adapter.
        this.pendingMode = 2;
    }
}
