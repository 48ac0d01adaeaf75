package app.pagecurl;

/**
 * Holds the page-turn effect of a PageTurnView: i is the kind (9 SliderMode, 10 FlipMode, 11
 * WipeMode, 12 PageCurlRenderer, any other SlidePageRenderer) and j the effect object of that kind.
 * ScrollLayout makes one per effect type and sets j; PageTurnView routes touches by i.
 */
public final class EffectController {
    public final int i;
    public Object j;
    public int displayType = 1;

    public EffectController(int kind) {
        this.i = kind;
    }

    /** The default controller is the 2D wipe (FlipMode). */
    public EffectController() {
        this(10);
    }

    /** Hands the page bitmaps to the effect. */
    public final void o(PageBitmapProvider provider) {
        switch (i) {
        case 9:
            ((SliderMode) j).bitmapBuffer = provider;
            break;
        case 10:
            ((FlipMode) j).pageBuffer = provider;
            break;
        case 11:
            ((WipeMode) j).pageSource = provider;
            break;
        case 12:
            ((PageCurlRenderer) j).pageSource = provider;
            break;
        default:
            ((SlidePageRenderer) j).pageSource = provider;
            break;
        }
    }

    /**
     * Sets the page style, the spread (1 one page, 2 two pages) and the display type (2 vertical
     * text, which turns pages the other way).
     */
    public final void q(PageEffect effect, int spread, int displayType) {
        this.displayType = displayType;
        switch (i) {
        case 9:
            ((SliderMode) j).orientation = displayType;
            ((SliderMode) j).pageCount = spread;
            break;
        case 11: {
            WipeMode mode = (WipeMode) j;
            mode.spinMode = effect;
            mode.bookMode = spread;
            mode.spineSide = displayType;
            mode.frontSheet.setPageMode(spread, displayType);
            mode.backSheet.setPageMode(spread, displayType);
            mode.spareSheet.setPageMode(spread, displayType);
            mode.updateLayout();
            break;
        }
        case 12:
            ((PageCurlRenderer) j).orientation = displayType;
            break;
        default:
            break;
        }
    }

    /** Drops any touch or turn state of the effect, leaving it at rest. */
    public final void r() {
        switch (i) {
        case 9: {
            SliderMode mode = (SliderMode) j;
            mode.dragOffset = 0.0f;
            mode.startOffset = 0.0f;
            mode.flinging = false;
            mode.scrolling = false;
            mode.edgeHit = false;
            mode.bouncing = false;
            mode.tracking = false;
            mode.slideDirection = -1;
            break;
        }
        case 10: {
            FlipMode mode = (FlipMode) j;
            mode.offset = 0.0f;
            mode.animating = false;
            mode.animState = 2;
            mode.pendingRedraw = false;
            break;
        }
        case 11: {
            WipeMode mode = (WipeMode) j;
            mode.dragging = false;
            mode.curlDirection = 0;
            mode.flipDirection = 0;
            mode.settling = false;
            mode.arrived = false;
            mode.pendingRedraw = false;
            break;
        }
        case 12: {
            PageCurlRenderer renderer = (PageCurlRenderer) j;
            renderer.offset = 0.0f;
            renderer.downX = 0.0f;
            renderer.pageIndex = 1;
            renderer.sizePending = false;
            renderer.cancelled = false;
            renderer.flinging = false;
            renderer.dragging = false;
            renderer.pendingTurn = false;
            renderer.direction = -1;
            break;
        }
        default: {
            SlidePageRenderer renderer = (SlidePageRenderer) j;
            renderer.offset = 0.0f;
            renderer.animating = false;
            renderer.direction = 2;
            renderer.turnPending = false;
            break;
        }
        }
    }

    /**
     * Turns the page for a tap or a flick. A left tap or a right flick moves the pages rightwards,
     * which is the previous page for horizontal text and the next page for vertical text (display
     * type 2). The effect animates only if its listener accepts the move.
     */
    public final void s(GestureType gesture) {
        if (j == null || gesture == GestureType.EBLNone) {
            return;
        }
        boolean rightward = gesture == GestureType.EBLLeftSingleTap || gesture == GestureType.EBLRightFlick;
        PageMoveEvent event = rightward == (displayType == 2) ? PageMoveEvent.EBLPageMovedUp : PageMoveEvent.EBLPageMovedDown;
        switch (i) {
        case 9: {
            SliderMode mode = (SliderMode) j;
            if (mode.isAnimating() || !((PageTurnListener) mode.listener).pageChange(event)) {
                return;
            }
            mode.slideDirection = rightward ? 0 : 1;
            mode.edgeHit = true;
            mode.flinging = true;
            ((PageTurnListener) mode.listener).render();
            break;
        }
        case 10: {
            FlipMode mode = (FlipMode) j;
            if (mode.animating || !((PageTurnListener) mode.listener).pageChange(event)) {
                return;
            }
            mode.animState = rightward ? 0 : 1;
            mode.offset = rightward ? -2.0f : 2.0f;
            mode.animating = true;
            ((PageTurnListener) mode.listener).render();
            break;
        }
        case 11: {
            WipeMode mode = (WipeMode) j;
            if (mode.animating || mode.dragState != 0) {
                return;
            }
            mode.pressPoint.set(mode.pageRect.centerX(), mode.pageRect.centerY());
            mode.dragPoint.set(mode.pressPoint.x + (rightward ? 0.01f : -0.01f), mode.pressPoint.y);
            if (!mode.beginFlip(mode.pageRect, mode.backRect)) {
                return;
            }
            mode.animStart.set(mode.dragPoint);
            mode.animTarget.set(mode.dragPoint);
            if (mode.dragState == 1) {
                mode.animTarget.x = mode.pageRect.right;
                mode.curlDirection = 2;
            } else {
                mode.animTarget.x = mode.bookMode == 2 ? mode.backRect.left : mode.pageRect.left;
                mode.curlDirection = 1;
            }
            mode.commitFlip();
            break;
        }
        case 12: {
            PageCurlRenderer renderer = (PageCurlRenderer) j;
            if (renderer.isAnimating()) {
                return;
            }
            renderer.pageIndex = event == PageMoveEvent.EBLPageMovedUp ? 2 : 0;
            if (!((PageTurnListener) renderer.listener).pageChange(event)) {
                renderer.pageIndex = 1;
                return;
            }
            renderer.direction = rightward ? 0 : 1;
            renderer.pendingTurn = true;
            renderer.dragging = true;
            ((PageTurnListener) renderer.listener).render();
            break;
        }
        default: {
            SlidePageRenderer renderer = (SlidePageRenderer) j;
            if (renderer.animating || !((PageTurnListener) renderer.listener).pageChange(event)) {
                return;
            }
            renderer.direction = event.ordinal();
            renderer.offset = event == PageMoveEvent.EBLPageMovedDown ? -2.0f : 2.0f;
            renderer.animating = true;
            ((PageTurnListener) renderer.listener).render();
            break;
        }
        }
    }
}
