package jp.co.gartevex.ttt.phoenix;

import bookmark.MarkerInfo;
import bookmark.ReadingBookmarkInfo;

import util.DebugLog;
import util.ViewerRefresher;
import dialog.DialogFactory;
import websearch.WebSearchManager;
import controller.ControllerBase;
import analytics.AnalyticsTracker;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.ResourceBundle;
import jp.telbevo.reader.commonmenu.viewer.CommonViewerBase;
import jp.telbevo.reader.viewer.ContentInfo;
import jp.telbevo.reader.viewer.config.ViewerConfig;
import jp.co.gartevex.ttt.core7.ViewerState;

public class PhoenixViewer extends CommonViewerBase {
	static boolean isLoading = false;
	private static float zoomLevel = 0.0F;
	private static float initialScale = 0.0F;
	private static boolean isMoved = false;
	private static float maxScale = 1.0F;
	DelayHandler animationHandler;
	Handler gestureHandler;
	private boolean active = true;
	private int autoScrollInterval = 100;
	// while set, input older than lastEventTime is ignored
	private boolean bookmarkChecked = false;
	static String bookmarkTitle;
	private long startTime;
	private String bookPath = null;
	private Uri bookUri = null;
	private float baseScale = 0.0F;
	// touch mode: 0 none, 1 dragging, 2 pinching
	private int currentIndex2 = 0;
	private View currentView;
	private Dialog currentDialog;
	private boolean isAnimating;
	private boolean flipEnabled = true;
	private boolean isZoomed = false;
	private long lastEventTime = 0L;
	private PointF downPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PageView pageView = null;
	private View leftView;
	private View bottomBar;
	public WebSearchManager overlay;
	private boolean hasSearchResult;
	private int pendingPage = -1;
	ProgressThread progressThread;
	private boolean isFinished;
	private float zoomScale = 1.0F;
	private boolean completed;
	private MarkerInfo bookSource;
	private PageBar pageController;
	public static boolean isEnabled = false;
	static PointF scratchPoint = new PointF();
	private static ResourceBundle resourceBundle = ResourceBundle
			.getBundle("jp.telbevo.reader.resources.resources");
	private ViewerConfig viewerConfig;
	private ContentInfo contentInfo;
	private DialogInterface.OnClickListener clickListener;
	private WebSearchManager.WebSearchListener menuListener;
	public DialogInterface.OnCancelListener cancelListener;
	public DialogFactory.DialogDismissCallback dialogListener2;

	void startProgressThread() {
		if (progressThread != null) {
			try {
				DebugLog.debug("progressThread::join");
				progressThread.join();
			} catch (InterruptedException e) {
				DebugLog.debug("progressThread::joinError" + e);
				DebugLog.exception(e);
				return;
			}
		}

		// The previous progress thread is joined first so two never run at once; if the join is
		// interrupted, no new thread is started and page loading is not begun.
		ViewerState.beginPageLoad();
		progressThread = new ProgressThread(gestureHandler);

		// A pending jump turns jump mode off and re-enables flipping before the thread starts, so
		// the thread never sees the old jump state.
		if (mJumpInfo != null) {
			ViewerState.setJumpMode(false);
			flipEnabled = true;
		}

		progressThread.start();
	}

	public void showAfterReadGuide() {
		if (ViewerState.isAtEnd()) {
			// Direction type 2 puts the after-read guide on the left side; every other value puts
			// it on the right.
			if (2 == pageController.getSettings().getDirectionType()) {
				mAfterReadGuideManager.show(CommonViewerBase.Side.LEFT);
			} else {
				mAfterReadGuideManager.show(CommonViewerBase.Side.RIGHT);
			}
		}
	}

	public boolean handleTouchEvent(MotionEvent kevent) {
		float x = 0.0F;
		float y = 0.0F;
		float span = 0.0F;

		if (bookmarkChecked) {
			// lastEventTime comes from SystemClock.uptimeMillis, the same clock as
			// MotionEvent.getEventTime. Events stamped before it are left over from the gesture
			// that just ended and are swallowed. The first later event clears the guard.
			if (lastEventTime == 0L || lastEventTime > kevent.getEventTime()) {
				return true;
			}

			bookmarkChecked = false;
		}

		if (active) {
			switch (kevent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					ViewerState.horizontalSwipe = false;
					lastPoint.set(kevent.getX(), kevent.getY());
					downPoint.set(kevent.getX(), kevent.getY());
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (currentIndex2 == 0) {
						if (lastPoint.x == -1.0F) {
							break;
						}

						float eventX = kevent.getX();
						float eventY = kevent.getY();
						// Distance moved is the larger of |dx| and |dy|. For example, moving from
						// (100,100) to (104,112) gives 12, which is past the 10 px threshold, so
						// dragging starts.
						if (lastPoint.x > eventX) {
							x = lastPoint.x - eventX;
						} else {
							x = eventX - lastPoint.x;
						}
						if (lastPoint.y > eventY) {
							y = lastPoint.y - eventY;
						} else {
							y = eventY - lastPoint.y;
						}
						if (x < y) {
							x = y;
						}

						// baseScale is reused here as the drag distance; in pinch mode it holds
						// the finger span.
						baseScale = x;

						if (baseScale > 10.0F) {
							currentIndex2 = 1;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					isMoved = false;
					x = kevent.getX();
					y = kevent.getY();
					if (currentIndex2 == 1 && isBusy()) {
						float tx = x - lastPoint.x;
						float ty = y - lastPoint.y;
						if (!ViewerState.isComic
								|| ViewerState.displayMode != 1 || isZoomed) {
							pageView.endScroll(tx, ty, false);
						}

						// When a drag ends, input that arrived before this moment is dropped until
						// a newer event arrives.
						bookmarkChecked = true;
						lastEventTime = SystemClock.uptimeMillis();
					}
					float dx = downPoint.x - x;
					if (Math.abs(dx) > Math.abs(downPoint.y - y)) {
						ViewerState.horizontalSwipe = true;
					}
					// Mode is reset before the fall-through, so a plain ACTION_UP never reaches
					// the pinch branch below; only ACTION_POINTER_UP can.
					currentIndex2 = 0;
				}
				// fall through: a released touch ends the gesture as a released pointer does
				case MotionEvent.ACTION_POINTER_UP: {
					if (currentIndex2 == 2) {
						// Zoom at or below 1.1 snaps back to 1.0, so a slight pinch leaves the
						// page unzoomed and isZoomed false.
						if (zoomScale <= 1.1F) {
							zoomScale = 1.0F;
						}

						bookmarkChecked = true;
						lastEventTime = SystemClock.uptimeMillis();
						isZoomed = zoomScale > 1.0F;
						currentIndex2 = 0;
						pageView.zoomTo(scratchPoint.x, scratchPoint.y,
								zoomScale);
						refreshPage();
						((PageView) currentView).setRedraw(-1);
						return true;
					}

					currentIndex2 = 0;
					// (-1,-1) marks "no last point", so ACTION_MOVE skips the drag test until the
					// next ACTION_DOWN.
					lastPoint.set(-1.0F, -1.0F);
					break;
				}
				default:
					break;
			}

			// This second switch runs after the mode changes above. A move that has just crossed
			// the threshold is applied in the same event.
			switch (kevent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					if (currentIndex2 == 1 && isBusy()) {
						float eventX = kevent.getX() - lastPoint.x;
						float eventY = kevent.getY() - lastPoint.y;
						((PageView) currentView).moveBy(eventX,
								eventY);
						isMoved = true;
						// These statics hold the latest drag delta; maxScale 0 tells a drag apart
						// from a zoom, which stores the scale there.
						initialScale = eventX;
						zoomLevel = eventY;
						maxScale = 0.0F;

						lastPoint.x = kevent.getX();
						lastPoint.y = kevent.getY();
					} else {
						if (currentIndex2 == 2) {
							float s = pageView.getCurSize();
							float orgSize = pageView.getCurSizeOrg();
							// New scale = (current size + span change × zoomScale) / original
							// size. For example, size 500, original 500, span change 50 and
							// zoomScale 1 give 1.1. A growing scale is nudged by 1 % to 1.111, and
							// a shrinking one is nudged down by 1 %.
							float spanDiff = getTouchSpan(kevent) - baseScale;
							float intermediateScale = (s + spanDiff * zoomScale)
									/ orgSize;

							float adjustedScale;
							if (intermediateScale - zoomScale > 0.0F) {
								adjustedScale = intermediateScale * 1.01F;
							} else {
								adjustedScale = intermediateScale * 0.99F;
							}

							// The result is clamped to [1, maxZoom], and anything within 1 % of 1
							// snaps to exactly 1.
							if (adjustedScale > ViewerState.maxZoom) {
								adjustedScale = ViewerState.maxZoom;
							}
							if (adjustedScale < 1.0F) {
								adjustedScale = 1.0F;
							}
							if (0.99F < adjustedScale
									&& adjustedScale < 1.01F) {
								adjustedScale = 1.0F;
							}

							zoomScale = adjustedScale;
							isMoved = true;
							initialScale = scratchPoint.x;
							zoomLevel = scratchPoint.y;
							maxScale = adjustedScale;
							pageView.setZoom(initialScale,
									zoomLevel, maxScale);
							// The span is re-baselined on every move, so the next move measures
							// only the incremental change.
							span = getTouchSpan(kevent);
							baseScale = span;
							if (span > 10.0F) {
								computeMidpoint(scratchPoint, kevent);
								currentIndex2 = 2;
							}
							refreshPage();
							((PageView) currentView).setRedraw(-1);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					baseScale = getTouchSpan(kevent);
					if (baseScale > 10.0F) {
						computeMidpoint(scratchPoint, kevent);
						currentIndex2 = 2;
					}
					break;
			}
		}

		return true;
	}

	public void onMenuAction(int arg3) {
		ArrayList terms;
		MarkerInfo marker;
		Bundle bundle;

		// The text selection points are cleared before any menu action runs.
		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);

		terms = new ArrayList<>();
		marker = new MarkerInfo();
		bundle = new Bundle();

		switch (arg3) {
			case 1:
				if (getSearchEnable()) {
					getBaseController()
							.search(ViewerState.getSelectedText());
				}
				break;
			case 2:
				bundle.putString("select_type", "marker");
				AnalyticsTracker.getInstance().logEvent("select_sentence", bundle);

				if (showMarkerDialog(marker, null, 1, terms) == 0) {
					ViewerState
							.addMarker(contentInfo, marker, terms);
					ViewerRefresher.refresh(PhoenixViewer.this);
				}
				// Markers are saved even when the dialog is cancelled.
				bookSource = null;
				ViewerState.saveMarkers(contentInfo);
				break;
			case 3:
				bundle.putString("select_type", "memo");
				AnalyticsTracker.getInstance().logEvent("select_sentence", bundle);
				hasSearchResult = false;

				if (showMarkerDialog(marker, null, 2, terms) == 0) {
					showInfoDialog(marker, terms, marker.getText(),
							false);
					((PageView) currentView).resetSelection();
					((PageView) currentView).postInvalidate();
				} else {
					resetViewerState();
				}
				// The memo path returns early, so resetViewerState runs only when the dialog is
				// cancelled, not after the info dialog opens.
				return;
			case 4:
				overlay = new WebSearchManager(this,
						ViewerState.getSelectedText(), true, menuListener);
				overlay.show();
				break;
		}

		resetViewerState();
	}

	public void onDialogAction(int arg3) {
		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);

		MarkerInfo marker = ViewerState.getSelectedMarker();

		if (arg3 == 1) {
			currentDialog = DialogFactory.createConfirmDialog(
					PhoenixViewer.this, "".equals(marker.getText()) ? 2131886289
							: 2131886327, "".equals(marker.getText()) ? 2131886353
							: 2131886354, clickListener, dialogListener2,
					cancelListener);
			currentDialog.show();
		} else if (arg3 == 2) {
			hasSearchResult = !"".equals(marker.getText());
			showInfoDialog(marker, null, marker.getText(), false);
			((PageView) currentView).resetSelection();
			((PageView) currentView).postInvalidate();
		} else if (arg3 == 3) {
			if (getSearchEnable()) {
				getBaseController()
						.search(ViewerState.getSelectedText());
			}

			resetViewerState();
		} else if (arg3 == 4) {
			overlay = new WebSearchManager(this,
					ViewerState.getSelectedText(), false, menuListener);
			overlay.show();
			resetViewerState();
		}
	}

	public void finishViewer(boolean finishActivity) {
		ControllerBase controllerBase = mController;
		// Finishing is a no-op while the controller is closing or once finished, so repeat calls
		// do nothing.
		if (controllerBase != null && controllerBase.isClosing()) {
			return;
		}

		if (isFinished) {
			return;
		}

		if (pageView != null && bookPath != null) {
			// bookPath needs at least two "/" segments. For example, "a/b/c" gives the key
			// "b_c.last_access_page".
			String[] pathSegments = bookPath.split("/");
			String lastKey = pathSegments[pathSegments.length - 2] + "_"
					+ pathSegments[pathSegments.length - 1] + ".last_access_page";
			ViewerState.saveLastAccessPage(lastKey);
		}

		// The reading position is saved only for shelf and free-reading content.
		if (contentInfo != null
				&& (contentInfo.getReadingType() == ContentInfo.ReadingType.SHELF || contentInfo
						.getReadingType() == ContentInfo.ReadingType.FREE_READING)) {
			ViewerState.saveReadingPosition(contentInfo);
		}

		if (finishActivity) {
			super.setViewerEnd(true);
		}

		if (pageView != null) {
			pageView.setIsFinishViewer(true);
		}

		// The listener is detached before the state is stopped, cleared and closed.
		ViewerState.setListener(null);
		ViewerState.stop();
		ViewerState.clear();
		ViewerState.close();

		releaseWakeLocks();
		setResult(Activity.RESULT_OK);

		// The flag is set before finish() so re-entrant calls return early.
		isFinished = true;
		if (finishActivity) {
			finish();
		}
	}

	public void closeViewer(boolean finishActivity) {
		if (!isFinished) {
			if (pageView != null && finishActivity && bookPath != null) {
				String pathSeparator = "/";
				String lastAccessPageSuffix = ".last_access_page";
				String contentId = bookPath.split(pathSeparator)[bookPath
						.split(pathSeparator).length - 2]
						+ "_"
						+ bookPath.split(pathSeparator)[bookPath
								.split(pathSeparator).length - 1]
						+ lastAccessPageSuffix;
				ViewerState.saveLastAccessPage(contentId);
			}

			ViewerState.stop();
			ViewerState.clear();
			ViewerState.close();

			releaseWakeLocks();
			setResult(Activity.RESULT_OK);
			isFinished = true;
			System.gc();
			finish();
		}
	}

	@Override
	public void checkDisplaySyncDialog() {
		super.checkDisplaySyncDialog();
	}

	public float getCurrentPosition() {
		float pageCount = getPageCount();
		float current = ViewerState.getLayoutType() == 2 && ViewerState.isFixedLayout()
				? ViewerState.getSpreadPage() : getCurrentPage2();
		float lowerBound = 0.0F;
		// -1 for either count means unknown, and the result is then 0.
		if (pageCount != -1.0F && current != -1.0F) {
			float percent;
			if (!ViewerState.isFixedLayout()) {
				float start = ViewerState.getFirstPosition();
				// Reflowable content measures progress from the first position. For example,
				// current 60, start 10 and total 110 give 50 %.
				percent = Math.abs((current - start) / (pageCount - start) * 100.0F);
			} else {
				// This equals current × 100 / pageCount. For example, page 49 of 200 gives 24.5.
				percent = (current + 1.0F - 1.0F) * 100.0F / pageCount;
			}
			// Negative percentages become 0, then 0.5 is added without truncating, so 24.5 is
			// returned as 25.0. Values that reach 100 lose the 0.5 again.
			float rounded = (float) ((!(percent <= 0.0F) ? percent : lowerBound) + 0.5);
			if (rounded >= 100.0F) {
				rounded = (float) (rounded - 0.5);
			}
			// The last page always reports exactly 100.
			if (ViewerState.isAtEnd()) {
				return 100.0F;
			}
			return rounded;
		}
		return 0.0F;
	}

	@Override
	public boolean direction() {
		return ViewerState.isRightToLeft();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent kevent) {
		// In searchable mode all key handling is left to the superclass.
		if (IsSearchable()) {
			return super.dispatchKeyEvent(kevent);
		}

		if (bookmarkChecked) {
			if (lastEventTime == 0L || lastEventTime > kevent.getEventTime()) {
				return true;
			}

			bookmarkChecked = false;
		}

		// The menu key is swallowed until the book is loaded and while the menu is disabled.
		if (kevent.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& (!ViewerState.isLoaded() || ViewerState.isMenuDisabled())) {
			return true;
		}

		if (kevent.getAction() == KeyEvent.ACTION_UP) {
			int n8 = kevent.getKeyCode();
			if (n8 == KeyEvent.KEYCODE_DPAD_CENTER
					|| n8 == KeyEvent.KEYCODE_ENTER) {
				if (IsSearchable()) {
					return false;
				}

				if (active) {
					// Center or Enter toggles between 2x and 1x zoom about the screen center.
					boolean wasZoomed = isZoomed;
					isZoomed = !wasZoomed;

					float targetScale;
					if (!wasZoomed) {
						targetScale = 2.0F;
					} else {
						targetScale = 1.0F;
					}

					if (targetScale < 1.0F) {
						targetScale = 1.0F;
					}

					currentIndex2 = 0;
					bookmarkChecked = true;
					float centerX = ViewerState.screenWidth / 2.0F;
					float centerY = ViewerState.screenHeight / 2.0F;
					int mode = targetScale == 1.0 ? 3 : 4;
					pageController.setZoomState(mode);
					pageView.zoomTo(centerX, centerY, targetScale);
					zoomScale = targetScale;
					refreshPage();
					((PageView) currentView)
							.setRedraw(-1);
					lastEventTime = SystemClock.uptimeMillis();
				}
				return true;
			}
		} else if (kevent.getAction() == KeyEvent.ACTION_DOWN) {
			int n8 = kevent.getKeyCode();
			switch (n8) {
				// Codes 19–22 are DPAD up, down, left and right. Up and down always scroll by 20
				// px. Left and right scroll only when zoomed; otherwise they simulate a page tap
				// that is mirrored for right-to-left books.
				case 19:
					if (isZoomed) {
						pageView.scrollBy(0.0F, 20.0F);
						animationHandler.restart();
					} else {
						pageView.scrollBy(0.0F, 20.0F);
					}
					return true;
				case 20:
					if (isZoomed) {
						pageView.scrollBy(0.0F, -20.0F);
						animationHandler.restart();
					} else {
						pageView.scrollBy(0.0F, -20.0F);
					}
					return true;
				case 21:
					if (isZoomed) {
						pageView.scrollBy(20.0F, 0.0F);
						animationHandler.restart();
					} else {
						simulateTap(ViewerState.isRightToLeft() ? 5 : 6);
					}
					return true;
				case 22:
					if (isZoomed) {
						pageView.scrollBy(-20.0F, 0.0F);
						animationHandler.restart();
						// Unlike the left key, the right key breaks out, so the event also reaches
						// the superclass.
						break;
					}
					simulateTap(!ViewerState.isRightToLeft() ? 5 : 6);
					break;
				default:
					break;
			}
		}

		return super.dispatchKeyEvent(kevent);
	}

	public void displayBookmark(boolean isFirstShow) {
		boolean isDoublePage = isDoublePage();
		boolean isRightBinding = ViewerState.isRightToLeft();
		updateReadProgressMax();
		int[] animationResources = null;
		if (isFirstShow) {
			animationResources = isDisplayBookmarkAnimationViewerStart(isDoublePage,
					isRightBinding);
			if (animationResources != null) {
				displayViewerStartBookmarkAnimation(animationResources,
						!isDoublePage, isRightBinding, ViewerState.getViewWidth());
			}
		} else {
			animationResources = isDisplayBookmarkAnimation(isDoublePage, isRightBinding);
			if (animationResources != null) {
				displayManualBookmarkAnimation(animationResources,
						!isDoublePage, isRightBinding, ViewerState.getViewWidth());
			}
		}
	}

	public boolean isInitialized() {
		return completed;
	}

	@Override
	protected void execTurnPage(CommonViewerBase.TurnAction arg3) {
		// In vertical layout, "next" maps to the left page request; otherwise it maps to the right
		// page request.
		if (mController.getViewerConfig().getDirection() == ViewerConfig.Direction.VERTICAL) {
			if (CommonViewerBase.TurnAction.GO_NEXT_PAGE == arg3) {
				pageController.requestPage(CommonViewerBase.PageRequest.LEFT_PAGE_REQUEST);
			} else {
				if (CommonViewerBase.TurnAction.GO_PREV_PAGE == arg3) {
					pageController
							.requestPage(CommonViewerBase.PageRequest.RIGHT_PAGE_REQUEST);
				}
			}
		} else {
			if (CommonViewerBase.TurnAction.GO_NEXT_PAGE == arg3) {
				pageController
						.requestPage(CommonViewerBase.PageRequest.RIGHT_PAGE_REQUEST);
			} else {
				if (CommonViewerBase.TurnAction.GO_PREV_PAGE == arg3) {
					pageController
							.requestPage(CommonViewerBase.PageRequest.LEFT_PAGE_REQUEST);
				}
			}
		}
	}

	@Override
	protected void forcedTerminationViewer() {
		finishViewer(true);
	}

	@Override
	public ReadingBookmarkInfo getCurrentPageReadingBookmarkInfo() {
		if (ViewerState.isLoaded()) {
			if (bookPath != null) {
				String[] pathSegments = bookPath.split("/");
				String accessKey = pathSegments[pathSegments.length - 2] + "_"
						+ pathSegments[pathSegments.length - 1]
						+ ".last_access_page";
				this.startTime = ViewerState.getLastAccessPage(accessKey);
				// -1 means no saved page for this book.
				if (this.startTime == -1L) {
					DebugLog.info("dotbook getCurrentPageRedingBookmarkInfo -1");
					return null;
				} else {
					ReadingBookmarkInfo readingBookmarkInfo = new ReadingBookmarkInfo();
					if (ViewerState.isComic) {
						readingBookmarkInfo
								.setPage((int) this.startTime);
					} else {
						readingBookmarkInfo
								.setPosition(this.startTime);
					}

					this.getShowDetailConfigData();
					return readingBookmarkInfo;
				}
			}
		}
		DebugLog.info("dotbook getCurrentPageRedingBookmarkInfo 3");
		return null;
	}

	@Override
	protected ViewerConfig getShowDetailConfigData() {
		CharSequence[] chapterTitles = new CharSequence[1];
		ArrayList localArrayList = new ArrayList();

		this.startTime = ViewerState.getPosition();
		// The stored position is zero-based and the page shown is one-based: position 0 is page 1.
		int currentPage = (int) (this.startTime + 1L);
		// autoScrollInterval is overwritten with the page total here.
		this.autoScrollInterval = ViewerState.getPageTotal();

		ViewerConfig.BookType localBookType = ((ViewerState.isComic) ? ViewerConfig.BookType.DOTBOOK_COMIC
				: ViewerConfig.BookType.DOTBOOK_TEXT);

		this.viewerConfig.setBookType(localBookType);
		this.viewerConfig
				.setHelpFile(resourceBundle.getString("dotbookHelpFile").trim());
		this.viewerConfig.setTitle(this.contentInfo.getTitle());
		this.viewerConfig
				.setAuthor(this.contentInfo.getAuthor());
		this.viewerConfig.setMaxPage(this.autoScrollInterval);
		this.viewerConfig.setCurrentPage(currentPage);
		this.viewerConfig.setChapterTitles(chapterTitles);
		this.viewerConfig
				.setChapterPages(localArrayList);
		this.viewerConfig.setTocEnabled(false);
		this.viewerConfig.setContentId(this.contentInfo
				.getContentId());
		this.viewerConfig.setPageStyle(ViewerState.getPageStyle());
		this.viewerConfig
				.setFontStyle(ViewerState.getFontStyle());

		return viewerConfig;
	}

	public void resetViewerState() {
		updateViewerLayout(false);
	}

	@Override
	public boolean isContentsZooming() {
		return this.active && this.isZoomed;
	}

	@Override
	public boolean isCover() {
		return ViewerState.isCoverPage();
	}

	@Override
	public boolean isDisplayDialog() {
		return isAnimating;
	}

	@Override
	public boolean isDoublePage() {
		// A two-page spread needs a landscape view, a fixed layout and spreads enabled.
		return ViewerState.getViewWidth() > ViewerState.getViewHeight()
				&& ViewerState.isFixedLayout()
				&& ViewerState.isSpreadEnabled();
	}

	public void updateViewerLayout(boolean arg3) {
		if (leftView != null && leftView.isShown()) {
			leftView.setVisibility(4);
		}
		if (bottomBar != null && bottomBar.isShown()) {
			bottomBar.setVisibility(4);
		}
		ViewerState.clearSelection(arg3);
		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);
		// After hiding the bars and clearing the selection, the view jumps to the current page
		// again.
		jumpToPage(getCurrentPage2(), 0);
	}
}
