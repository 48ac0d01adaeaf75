package jp.co.gartevex.ttt.phoenix;

import model.MarkerInfo;

import util.DebugLog;
import android.view.GestureDetector;
import java.util.ResourceBundle;

import jp.telbevo.reader.commonmenu.viewer.CommonViewerActivity;
import jp.co.welrirel.android.xmdf.BookMark;

public class PhoenixViewer extends CommonViewerActivity {
    static String cachedText;
    private static common.Logger logger = new common.Logger("PhoenixViewer");

    public static boolean isEnabled = false;
    static boolean isInitialized = false;
    private static float zoomLevel = 0.0f;
    private static float zoomRatio = 1.0f;
    private float baseScale = 0.0f;
    private common.ConfigHolder configHolder;
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    public jp.telbevo.reader.commonmenu.viewer.ViewerMenu.Controller menuController2;
    private boolean isBookmarkUpdated;
    private long startTime;
    private boolean isFirstLayout = true;
    boolean ready;
    private MarkerInfo markerInfo;
    private Runnable pendingTask;
    DelayedRedrawHandler redrawHandler;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private controls.ViewerControls.Listener controlsListener;

    private class SyncMarkerCallback implements callbacks.SyncMarkerListener {
        @Override
        public boolean isEnable() {
            // Sync markers, markers and search are only enabled outside page mode.
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        @Override
        public void completeSyncMarker() {
            // The viewer is reattached after the sync before any jump or redraw uses it.
            jp.co.gartevex.ttt.core7.Engine.attachViewer(PhoenixViewer.getViewerContext(PhoenixViewer.this));
            // While playing, the zoom is reset to 1.0 and the layout redone instead of jumping, so
            // the marker position is drawn unzoomed.
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.resetZoomLayout(PhoenixViewer.this);
            } else {
                PhoenixViewer phoenixViewer = PhoenixViewer.this;
                phoenixViewer.jumpToPage(PhoenixViewer.getCurrentPageOf(phoenixViewer), 0);
            }
            // A negative start time is clamped to 0 before it is cast to int and passed to
            // setRedraw.
            if (PhoenixViewer.getStartTime(PhoenixViewer.this) < 0) {
                PhoenixViewer.setStartTime(PhoenixViewer.this, 0);
            }
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setRedraw((int) PhoenixViewer.getStartTime(PhoenixViewer.this));
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).prepareRedraw();
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).postInvalidate();
        }
    }

    private class MarkerCallback implements callbacks.MarkerListener {
        @Override
        public boolean isEnable() {
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        @Override
        public void jumpToMarker(MarkerInfo markerInfo) {
            // Requests that arrive while the engine is busy or content is still loading are
            // dropped, not queued.
            if (jp.co.gartevex.ttt.core7.Engine.isBusy() || PhoenixViewer.isLoading(PhoenixViewer.this)) {
                return;
            }
            // The marker offset is truncated to an int page number; negative values are logged and
            // ignored.
            int pageNo = (int) markerInfo.getOffset();
            if (pageNo <= -1) {
                DebugLog.error("MarkerOffsetNG:" + pageNo);
                return;
            }
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.updateViewWithPage(PhoenixViewer.this, pageNo);
            } else {
                PhoenixViewer.this.jumpToPage(pageNo, 0);
                PhoenixViewer.getEffectView(PhoenixViewer.this).update();
            }
            // Both branches end with a full view refresh so the new page is drawn.
            PhoenixViewer.this.refreshView(true);
        }

        @Override
        public void markerRenewal() {
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.resetZoomLayout(PhoenixViewer.this);
            }
            // Unlike completeSyncMarker, the zoom reset here happens before the viewer is
            // reattached, and the page jump runs whether or not playback is active.
            jp.co.gartevex.ttt.core7.Engine.attachViewer(PhoenixViewer.getViewerContext(PhoenixViewer.this));
            PhoenixViewer phoenixViewer = PhoenixViewer.this;
            phoenixViewer.jumpToPage(PhoenixViewer.getCurrentPageOf(phoenixViewer), 0);
            PhoenixViewer.getEffectView(PhoenixViewer.this).update();
        }
    }

    private class PageNavigator implements callbacks.PageNavigation {
        @Override
        public int getCurrentPage() {
            // In page mode this is a page index; otherwise the current position is truncated to an
            // int on the same 0 to 100 scale that getContentsMax reports.
            return jp.co.gartevex.ttt.core7.Engine.isPageMode() ? PhoenixViewer.getCurrentPageOf(PhoenixViewer.this) : (int) PhoenixViewer.this.getCurrentPosition();
        }

        @Override
        public int getContentsMax() {
            int pageCount;
            if (jp.co.gartevex.ttt.core7.Engine.isPageMode()) {
                pageCount = PhoenixViewer.getPageCountOf(PhoenixViewer.this);
                if (jp.co.gartevex.ttt.core7.Engine.getSpreadMode() == 2) {
                    // In spread mode 2 two pages share one position, so the count is halved
                    // rounding up: 7 pages give 4 positions.
                    pageCount = (pageCount + 1) / 2;
                }
                // The returned value is the highest index, not a count: 7 single pages give 6, 4
                // spread positions give 3.
                return pageCount - 1;
            }
            // Outside page mode the position is a percentage, so the maximum is fixed at 100 and
            // matches PERCENT from getPerType.
            return 100;
        }

        @Override
        public callbacks.PageNavigation.PerType getPerType() {
            boolean pageMode = jp.co.gartevex.ttt.core7.Engine.isPageMode();
            return !pageMode ? callbacks.PageNavigation.PerType.PERCENT : callbacks.PageNavigation.PerType.PAGE;
        }

        @Override
        public jp.telbevo.reader.viewer.config.ViewerConfig.Direction getDirection() {
            return jp.co.gartevex.ttt.core7.Engine.isVertical() ? jp.telbevo.reader.viewer.config.ViewerConfig.Direction.VERTICAL : jp.telbevo.reader.viewer.config.ViewerConfig.Direction.HORIZON;
        }

        @Override
        public void jumpPage(double pos) {
            // The position is truncated to an int before the page update.
            PhoenixViewer.updatePage(PhoenixViewer.this, (int) pos);
        }

        @Override
        public int getDispPageCount() {
            // Exactly one page is reported as displayed, regardless of spread mode.
            return 1;
        }

        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class BookmarkCallback implements callbacks.BookmarkListener {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public BookMark getCurrentBookmark() {
            // There is no BookMark object for this content; positions go through getCurrentPos as
            // BookmarkInfo.
            return null;
        }

        @Override
        public model.BookmarkInfo getCurrentPos() {
            return PhoenixViewer.getBookmarkInfo(PhoenixViewer.this);
        }

        @Override
        public void jumpToBookmark(model.BookmarkInfo info) {
            PhoenixViewer.jumpToBookmark2(PhoenixViewer.this, info);
        }
    }

    private class IndexCallback implements callbacks.IndexListener {
        @Override
        public boolean showIndexes() {
            return PhoenixViewer.checkUpdateAllowed(PhoenixViewer.this);
        }

        @Override
        public boolean isEnable() {
            return PhoenixViewer.checkSwipeAllowed(PhoenixViewer.this);
        }
    }

    private class BookmarkJumpCallback implements callbacks.BookmarkJumpListener {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public void bookMarkJump(BookMark bookMark) {
        }

        @Override
        public void bookMarkModelJump(model.BookmarkInfo info) {
            PhoenixViewer.jumpToBookmark2(PhoenixViewer.this, info);
        }
    }

    private class ViewerStatusProvider implements callbacks.ViewerStatusSource {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public callbacks.ViewerStatus getViewerStatus() {
            return PhoenixViewer.getContentInformation(PhoenixViewer.this);
        }
    }

    private class SearchCallback implements callbacks.SearchListener {
        @Override
        public boolean isEnable() {
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        @Override
        public void startSearch() {
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
            applySearchLayout(true);
        }

        @Override
        public boolean nextSearch(String word) {
            // A match moves the view to the hit, so the page rate is reported and the after-read
            // guide shown only on success.
            boolean matchFound = PhoenixViewer.jumpToPageByNameOf(PhoenixViewer.this, word);
            if (matchFound) {
                ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
                PhoenixViewer.notifyPageRateOf(PhoenixViewer.this);
                PhoenixViewer.this.showAfterReadGuide();
            } else {
                // This no-match branch mirrors the one in nextSearch, using the same string
                // resource and duration.
                try {
                    // Any toast still showing is cancelled first so repeated misses replace the
                    // message instead of stacking.
                    if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                        PhoenixViewer.getToast(PhoenixViewer.this).cancel();
                        PhoenixViewer.setToast(PhoenixViewer.this, null);
                    }
                    PhoenixViewer.setToast(PhoenixViewer.this, ui.CustomToast.makeText(PhoenixViewer.this.getApplicationContext(), PhoenixViewer.this.getString(2131886285), 1));
                    PhoenixViewer.getToast(PhoenixViewer.this).show();
                } catch (Exception e) {
                }
            }
            return matchFound;
        }

        @Override
        public boolean prevSearch(String word) {
            // Unlike nextSearch, a match here does not show the after-read guide.
            boolean matchFound = PhoenixViewer.jumpToPageByKeyOf(PhoenixViewer.this, word);
            if (matchFound) {
                ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
                PhoenixViewer.notifyPageRateOf(PhoenixViewer.this);
            } else {
                try {
                    if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                        PhoenixViewer.getToast(PhoenixViewer.this).cancel();
                        PhoenixViewer.setToast(PhoenixViewer.this, null);
                    }
                    PhoenixViewer.setToast(PhoenixViewer.this, ui.CustomToast.makeText(PhoenixViewer.this.getApplicationContext(), PhoenixViewer.this.getString(2131886285), 1));
                    PhoenixViewer.getToast(PhoenixViewer.this).show();
                } catch (Exception e) {
                }
            }
            return matchFound;
        }

        @Override
        public void endSearch() {
            // The layout is restored to full height before search mode 11 is set and highlights
            // are cleared.
            applySearchLayout(false);
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(11);
            PhoenixViewer.this.clearSearchHighlight();
            // Only cancelled here; the toast reference is left set until the next miss replaces
            // it.
            if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                PhoenixViewer.getToast(PhoenixViewer.this).cancel();
            }
        }

        // Lays the engine out again, leaving room for the search header when shouldOffset is set.
        private void applySearchLayout(boolean shouldOffset) {
            int offset;
            boolean wasPlaying = PhoenixViewer.isPlaying(PhoenixViewer.this);
            if (wasPlaying) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                offset = 1;
            } else {
                offset = 0;
            }
            util.DisplaySizes.ScreenSize screenSize = util.DisplaySizes.getScreenSize(PhoenixViewer.this, 2131297462);
            int screenWidth = screenSize.getWidth();
            int screenHeight = screenSize.getHeight();
            if (shouldOffset) {
                // The header height is read as an unscaled number and multiplied by the display
                // density, so 48 at density 2.0 gives 96 pixels; a non-numeric value throws
                // NumberFormatException out of this method.
                int heightRatio = Integer.parseInt(ResourceBundle.getBundle("jp.telbevo.reader.resources.resources").getString("headerHeight").trim());
                float paddingScale = util.DisplayMetricsUtil.getDensity(PhoenixViewer.this.getApplicationContext());
                int baseHeight = (int) (heightRatio * paddingScale);
                jp.co.gartevex.ttt.core7.Engine.setHeaderHeight(baseHeight);
            } else {
                jp.co.gartevex.ttt.core7.Engine.setHeaderHeight(0);
            }
            // The header height and screen size must both be set before relayout, which reads
            // them.
            jp.co.gartevex.ttt.core7.Engine.setScreenSize(screenWidth, screenHeight);
            jp.co.gartevex.ttt.core7.Engine.relayout();
            // The playing state is captured before the zoom reset above, so it still picks the
            // update path even though the zoom flags have changed.
            if (offset == 0) {
                // After relayout the engine's current offset is reapplied, so the reader stays at
                // the same text position while page breaks shift.
                PhoenixViewer.this.jumpToPage(jp.co.gartevex.ttt.core7.Engine.getCurrentOffset(), 0);
            } else {
                PhoenixViewer.updateViewWithPage(PhoenixViewer.this, jp.co.gartevex.ttt.core7.Engine.getCurrentOffset());
            }
        }
    }

    private class AlwaysEnabledToolItem implements callbacks.ToolFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class AlwaysEnabledMenuItem implements callbacks.MenuFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class EnabledCallbackAlt implements callbacks.ExtraFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class AlwaysEnabledCallback implements callbacks.BasicFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    // Calls the superclass deploy directly, bypassing any override.
    private void superDeploy(callbacks.MenuConfig config) {
        super.deploy(config);
    }
}
