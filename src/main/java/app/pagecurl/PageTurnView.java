/*
 * Shows book pages that turn under touch, drawing them itself on the surface canvas for the
 * EBL2DSlider and EBL2DWipe effects and leaving every other effect to GLSurfaceView rendering.
 * Touches enter onTouch, which branches on pageState.i and updates the slider, wipe or curl object
 * held in pageState.j. That object asks pageChange for a page move and asks for repaints through
 * render or drawFrame. drawFrame stores the offset, the direction and whether a neighbour is
 * shown, then locks the canvas and calls onDraw, which places the pageBitmaps bitmap at position 1
 * and a neighbour at position 0 or 2 around that offset. pageChange forwards each move to
 * pageListener, which must be set beforehand, and the surface and size callbacks route the 2D
 * effects around GLSurfaceView's own handling.
 */
package app.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import app.display.Logger2;
import app.model.TouchOperation;
import app.startup.LaunchTask;

import java.util.Timer;

/**
 * Acts as its own Runnable so that render can repaint the 2D effects on a fresh thread through
 * run. The public fields are the state shared by drawFrame, onDraw, onSizeChanged and the touch
 * handler.
 */
public final class PageTurnView extends GLSurfaceView implements SurfaceHolder.Callback, PageTurnListener, PageSurface, Runnable {

	/**
	 * Values 1 and 2 pick the tap side in flick mode and choose which neighbour bitmap onDraw
	 * shows.
	 */
	public int directionType;
	/**
	 * pageOffset, forward and showAdjacent are written only by drawFrame and read by onDraw.
	 * pageOffset is in pixels and is truncated to an int there.
	 */
	public float pageOffset;
	public boolean forward;
	public boolean showAdjacent;
	/**
	 * Created on the first up or down move that pageListener accepts. While it is non-null, no
	 * further task is scheduled.
	 */
	public Timer timer;
	public PageBitmapProvider pageBitmaps;
	/**
	 * Last move accepted by pageListener. On a later commit it decides which neighbour bitmap is
	 * requested.
	 */
	public PageMoveEvent lastMove;
	public PageTurnListener pageListener;
	public SizeChangeListener sizeListener;
	/**
	 * Float copy of viewWidth, used with edgeWidth to hit-test taps.
	 */
	public float width;
	public int viewWidth;
	public int viewHeight;
	public int originX;
	public int originY;
	/**
	 * Set to 40% of width in onSizeChanged. A tap within this distance of either side counts as an
	 * edge tap.
	 */
	public float edgeWidth;
	/**
	 * downX and lastAction hold the last touch event that passed the move filter at the top of
	 * onTouch.
	 */
	public float downX;
	public TouchOperation gestureKind;
	public int lastAction;
	public RenderDelegate glRenderer;
	public EffectController pageState;
	/**
	 * EBL2DSlider and EBL2DWipe select the canvas path; any other value uses GLSurfaceView
	 * rendering.
	 */
	public EffectType turnEffect;
	/**
	 * Only compared against EBLXMDF in drawFrame, where it decides whether drawing holds this
	 * view's monitor.
	 */
	public PageEffect drawMode;

	public PageTurnView(Context context) {
		super(context);
	}

	public int getDirectionType() {
		return this.directionType;
	}

	/**
	 * Stores the frame parameters for onDraw, then draws straight to the surface by locking the
	 * canvas, calling onDraw and posting the result. lockCanvas returns null when the surface is
	 * not available; the frame is then dropped and only a trace is logged.
	 */
	public final void drawFrame(float offset, boolean forward, boolean showAdjacent) {
		this.pageOffset = offset;
		this.forward = forward;
		this.showAdjacent = showAdjacent;
		if (this.drawMode == PageEffect.EBLXMDF) {
			// Holding this monitor serializes the draw with pageChange, which is synchronized on
			// the same object.
			synchronized (this) {
				SurfaceHolder localSurfaceHolder = getHolder();
				Canvas canvas = localSurfaceHolder.lockCanvas();
				if (canvas != null) {
					onDraw(canvas);
					localSurfaceHolder.unlockCanvasAndPost(canvas);
				} else {
					Logger2.trace();
				}
			}
		} else {
			SurfaceHolder localSurfaceHolder = getHolder();
			Canvas canvas = localSurfaceHolder.lockCanvas();
			if (canvas != null) {
				onDraw(canvas);
				localSurfaceHolder.unlockCanvasAndPost(canvas);
			} else {
				Logger2.trace();
			}
		}
	}

	@Override
	public final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		Logger2.trace();
		// Slider and wipe resize the bitmaps with false and every other effect with true. The
		// resize is skipped while pageBitmaps is null.
		if ((this.turnEffect != EffectType.EBL2DSlider) && (this.turnEffect != EffectType.EBL2DWipe)) {
			if (this.pageBitmaps != null) {
				this.pageBitmaps.resize(paramInt1, paramInt2, true);
			}
		} else if (this.pageBitmaps != null) {
			this.pageBitmaps.resize(paramInt1, paramInt2, false);
		}
		this.viewWidth = paramInt1;
		this.viewHeight = paramInt2;
		this.originX = paramInt3;
		this.originY = paramInt4;
		this.width = this.viewWidth;
		// Example: a 1000 px wide view gives edgeWidth 400, so taps at x <= 400 are left taps and
		// taps at x >= 600 are right taps.
		this.edgeWidth = (0.4F * this.width);
		if (this.sizeListener != null)
			this.sizeListener.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		// A zero width or height skips the superclass update and the renderer notice. The fields
		// and the size listener above are still updated.
		if ((paramInt1 != 0) && (paramInt2 != 0)) {
			super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
			// Because the 2D effects bypass the GLSurfaceView surface callbacks, the renderer is
			// told the new size directly, with null for the GL argument.
			if ((this.turnEffect == EffectType.EBL2DSlider) || (this.turnEffect == EffectType.EBL2DWipe))
				this.glRenderer.onSurfaceChanged(null, paramInt1, paramInt2);
		}
	}

	/**
	 * Turns a tap into a left or right single tap: by the turn direction in flick mode,
	 * otherwise by whether the tap hit the left or right edge area.
	 */
	public final boolean onSingleTap(MotionEvent event) {
		float x = event.getX();
		if (this.gestureKind == TouchOperation.FLICK) {
			int direction = this.directionType;
			// In flick mode only directionType 2 (left tap) and 1 (right tap) are passed to
			// pageState.s; any other value returns false. A null pageState still returns true.
			if (direction == 2) {
				EffectController state = this.pageState;
				if (state != null) {
					state.s(GestureType.EBLLeftSingleTap);
					return true;
				}
			} else {
				if (direction != 1) {
					return false;
				}
				EffectController state = this.pageState;
				if (state != null) {
					state.s(GestureType.EBLRightSingleTap);
					return true;
				}
			}
		} else {
			float edge = this.edgeWidth;
			if (x <= edge) {
				EffectController state = this.pageState;
				if (state != null) {
					state.s(GestureType.EBLLeftSingleTap);
					return true;
				}
			} else {
				// A tap between the two edge areas returns false. A right-edge tap returns true
				// even when pageState is null.
				if (!(x >= this.width - edge)) {
					return false;
				}
				EffectController state = this.pageState;
				if (state != null) {
					state.s(GestureType.EBLRightSingleTap);
				}
			}
		}
		return true;
	}

	/**
	 * Action codes are the MotionEvent ones: 0 down, 1 up, 2 move, 3 cancel. pageState must be
	 * non-null; pageState.j is cast to the type that matches pageState.i (9, 11 or 12), and other
	 * values do nothing.
	 */
	public final void onTouch(View paramView, MotionEvent event) {
		// Repeated moves that stay within a few pixels are ignored.
		if ((event.getAction() == 2) && (this.lastAction == 2)
				&& (Math.abs(this.downX - event.getX()) <= 5.0F)) {
			Logger2.trace();
			return;
		}
		// Only events that pass the filter move the anchor, so slow drags add up. Example: after
		// an accepted x=100, moves to 103 and 104 are dropped, while 106 passes because it is more
		// than 5 px from 100.
		this.lastAction = event.getAction();
		this.downX = event.getX();

		EffectController state = this.pageState;
		switch (state.i) {
		case 9: {
			SliderMode sliderRenderer = (SliderMode) state.j;
			Logger2.trace();
			float x = event.getX();
			event.getY();
			PageSurface surface = (PageSurface) sliderRenderer.surface;
			Logger2.trace();
			int action = event.getAction();
			GestureDetector detector = sliderRenderer.gestureDetector;
			// The detector sees every event first, and its result tells the release branch whether
			// the release was a fling.
			boolean detected = detector.onTouchEvent(event);
			// A pending flip is ended by feeding the detector a synthetic up (action 1) and then
			// restoring the real action, so the detector drops its gesture; tracking is reset as
			// well.
			if (sliderRenderer.flipping) {
				int savedAction = event.getAction();
				event.setAction(1);
				detector.onTouchEvent(event);
				event.setAction(savedAction);
				sliderRenderer.flipping = false;
				sliderRenderer.tracking = false;
			}
			boolean wasCancelled = sliderRenderer.bouncing;
			sliderTouch: {
				// While bouncing (except on up), scrolling or flinging, a touch only updates
				// touchX and, on down, the time and start point that a later resume uses.
				if (wasCancelled && action != 1 || sliderRenderer.scrolling || sliderRenderer.flinging) {
					if (wasCancelled) {
						sliderRenderer.touchX = x;
					}
					Logger2.trace();
					Logger2.trace();
					Logger2.trace();
					if (event.getAction() == 0) {
						sliderRenderer.lastEventTime = System.currentTimeMillis();
						sliderRenderer.startOffset = x;
					}
				} else if (action != 0) {
					if (action == 1) {
						Logger2.trace();
						int direction;
						// A release settles only when tracking and a direction has been chosen.
						// settleFrames becomes 3 for a flick that matches the direction (0 with
						// left, 1 with right) or, without a flick, for a dragOffset short of ±1.
						// It becomes 2 for the opposite flick or a dragOffset at or past ±1.
						// Example: direction 0 with dragOffset 0.6 gives 3, and 1.2 gives 2. Only
						// when edgeHit is set does it also raise scrolling or flinging and request
						// a render.
						if (sliderRenderer.tracking && (direction = sliderRenderer.slideDirection) != -1) {
							sliderRenderer.tracking = false;
							boolean turnPending = sliderRenderer.edgeHit;
							if (detected) {
								if (direction == 0 && sliderRenderer.dragMode == GestureType.EBLLeftFlick
										|| direction == 1 && sliderRenderer.dragMode == GestureType.EBLRightFlick) {
									if (!turnPending) {
										sliderRenderer.settleFrames = 3;
									} else {
										sliderRenderer.scrolling = true;
										sliderRenderer.flinging = false;
										sliderRenderer.settleFrames = 3;
										((PageTurnListener) sliderRenderer.listener).render();
									}
								} else if (direction == 0 && sliderRenderer.dragMode == GestureType.EBLRightFlick
										|| direction == 1 && sliderRenderer.dragMode == GestureType.EBLLeftFlick) {
									if (!turnPending) {
										sliderRenderer.settleFrames = 2;
									} else {
										sliderRenderer.scrolling = false;
										sliderRenderer.flinging = true;
										sliderRenderer.settleFrames = 2;
										((PageTurnListener) sliderRenderer.listener).render();
									}
								} else if (direction == -1) {
									sliderRenderer.settleFrames = 0;
									sliderRenderer.edgeHit = false;
									sliderRenderer.scrolling = false;
									sliderRenderer.flinging = false;
								}
								// dragMode is cleared after every detected fling, so the next
								// release starts without a leftover flick.
								sliderRenderer.dragMode = GestureType.EBLNone;
							} else if (direction == 0 && sliderRenderer.dragOffset < 1.0F
									|| direction == 1 && sliderRenderer.dragOffset > -1.0F) {
								if (!turnPending) {
									sliderRenderer.settleFrames = 3;
								} else {
									sliderRenderer.scrolling = true;
									sliderRenderer.flinging = false;
									sliderRenderer.settleFrames = 3;
									((PageTurnListener) sliderRenderer.listener).render();
								}
							} else if (direction == 0 && sliderRenderer.dragOffset >= 1.0F
									|| direction == 1 && sliderRenderer.dragOffset <= -1.0F) {
								if (!turnPending) {
									sliderRenderer.settleFrames = 2;
								} else {
									sliderRenderer.scrolling = false;
									sliderRenderer.flinging = true;
									sliderRenderer.settleFrames = 2;
									((PageTurnListener) sliderRenderer.listener).render();
								}
							} else if (direction == -1) {
								sliderRenderer.settleFrames = 0;
								sliderRenderer.edgeHit = false;
								sliderRenderer.scrolling = false;
								sliderRenderer.flinging = false;
							}
							Logger2.trace();
						} else {
							Logger2.trace();
							Logger2.trace();
							sliderRenderer.tracking = false;
						}
					} else if (action == 2) {
						Logger2.trace();
						if (!sliderRenderer.tracking) {
							Logger2.trace();
							Logger2.trace();
							// After tracking has been dropped, a move resumes it only within 2000
							// ms of the lastEventTime recorded on a down; later moves are ignored.
							if (!(System.currentTimeMillis() - sliderRenderer.lastEventTime < 2000.0F)) {
								break sliderTouch;
							}
							sliderRenderer.tracking = true;
						}
						sliderRenderer.touchX = x;
						// The slide direction is fixed once, after more than 10 px of travel from
						// startOffset. Rightward travel asks for MovedDown (MovedUp when
						// orientation is 2) and sets direction 0; leftward travel does the
						// opposite and sets direction 1. Example: startOffset 200 and x 215 give
						// direction 0. If the listener refuses, tracking stops.
						if (sliderRenderer.slideDirection == -1 && Math.abs(sliderRenderer.startOffset - x) > 10.0F) {
							if (sliderRenderer.touchX > sliderRenderer.startOffset) {
								if (sliderRenderer.orientation == 2
										? ((PageTurnListener) sliderRenderer.listener).pageChange(PageMoveEvent.EBLPageMovedUp)
										: ((PageTurnListener) sliderRenderer.listener).pageChange(PageMoveEvent.EBLPageMovedDown)) {
									sliderRenderer.bouncing = true;
									sliderRenderer.settleFrames = 1;
									sliderRenderer.slideDirection = 0;
									sliderRenderer.computeOffset();
								} else {
									sliderRenderer.tracking = false;
								}
							} else if (sliderRenderer.orientation == 2
									? ((PageTurnListener) sliderRenderer.listener).pageChange(PageMoveEvent.EBLPageMovedDown)
									: ((PageTurnListener) sliderRenderer.listener).pageChange(PageMoveEvent.EBLPageMovedUp)) {
								sliderRenderer.bouncing = true;
								sliderRenderer.settleFrames = 1;
								sliderRenderer.slideDirection = 1;
								sliderRenderer.computeOffset();
							} else {
								sliderRenderer.tracking = false;
							}
						}
						// While edgeHit is set, every move repaints at once, passing forward=true
						// for direction 0 and edgeHit as showAdjacent.
						if (sliderRenderer.edgeHit) {
							if (sliderRenderer.slideDirection == 0) {
								float offset = sliderRenderer.computeOffset();
								boolean turnPending = sliderRenderer.edgeHit;
								((PageTurnView) surface).drawFrame(offset, true, turnPending);
							} else {
								float offset = sliderRenderer.computeOffset();
								boolean turnPending = sliderRenderer.edgeHit;
								((PageTurnView) surface).drawFrame(offset, false, turnPending);
							}
						}
						Logger2.trace();
					} else {
						Logger2.trace();
					}
				} else {
					// A down starts a new drag from x with a zero dragOffset.
					Logger2.trace();
					sliderRenderer.dragOffset = 0.0F;
					sliderRenderer.startOffset = x;
					sliderRenderer.tracking = true;
					Logger2.trace();
				}
			}
			Logger2.trace();
			break;
		}

		case 11: {
			WipeMode touch2renderer = (WipeMode) state.j;
			boolean detected = touch2renderer.gestureDetector.onTouchEvent(event);
			// Same synthetic-up reset as the slider branch, here triggered by pendingRedraw.
			if (touch2renderer.pendingRedraw) {
				int i = event.getAction();
				event.setAction(1);
				touch2renderer.gestureDetector.onTouchEvent(event);
				event.setAction(i);
				touch2renderer.pendingRedraw = false;
				touch2renderer.dragging = false;
			}
			// During an animation that is not settling, or while pageSource is null, touches only
			// record the down time and the screen point for a later resume.
			if (touch2renderer.animating && !touch2renderer.settling || touch2renderer.pageSource == null) {
				if (event.getAction() == 0) {
					touch2renderer.lastFrameTime = System.currentTimeMillis();
					touch2renderer.downPoint.set(event.getX(), event.getY());
				}
				break;
			}
			// While settling, moves retarget animTarget to the finger in world coordinates, and
			// only an up ends this phase.
			if (touch2renderer.settling && event.getAction() != 1) {
				if (event.getAction() == 2) {
					touch2renderer.lastTouch.set(event.getX(), event.getY());
					touch2renderer.screenToWorld(touch2renderer.lastTouch);
					touch2renderer.animTarget.set(touch2renderer.lastTouch);
				}
				break;
			}
			RectF rect1 = touch2renderer.pageRect;
			RectF rect2 = touch2renderer.backRect;
			touch2renderer.lastTouch.set(event.getX(), event.getY());
			// lastTouch is converted by screenToWorld, while curlAmount and the 20 px test below
			// use raw screen x.
			touch2renderer.screenToWorld(touch2renderer.lastTouch);
			int action = event.getAction();
			if (action != 0) {
				if (action != 1) {
					if (action == 2) {
						if (!touch2renderer.dragging) {
							// A drag may resume only within 2000 ms of lastFrameTime. The saved
							// downPoint is converted again to become pressPoint, and its x becomes
							// curlAmount.
							if (!(System.currentTimeMillis() - touch2renderer.lastFrameTime < 2000.0F)) {
								break;
							}
							touch2renderer.dragging = true;
							PointF start = touch2renderer.pressPoint;
							PointF down = touch2renderer.downPoint;
							start.set(down.x, down.y);
							touch2renderer.screenToWorld(touch2renderer.pressPoint);
							touch2renderer.curlAmount = touch2renderer.downPoint.x;
						}
						// With no corner picked (dragState 0), a flip starts once the finger is 20
						// px or more from curlAmount horizontally. beginFlip receives pageRect and
						// backRect and may refuse, which leaves the drag idle. Example: with
						// curlAmount 300, x 318 keeps waiting and x 321 starts the flip.
						if (touch2renderer.dragState == 0) {
							if (Math.abs(event.getX() - touch2renderer.curlAmount) >= 20.0F) {
								touch2renderer.dragPoint.set(touch2renderer.lastTouch);
								if (!touch2renderer.beginFlip(rect1, rect2)) {
									break;
								}
								touch2renderer.animStart.set(touch2renderer.dragPoint);
								touch2renderer.animTarget.set(touch2renderer.lastTouch);
								touch2renderer.settling = true;
								touch2renderer.arrived = true;
								touch2renderer.animPoint.set(touch2renderer.animStart);
							}
							break;
						}
						// Once a flip is under way, moveCurl follows the finger only when
						// flipDirection is 0, dirty is set, and neither the start animation nor
						// settling is running.
						if (touch2renderer.flipDirection == 0 && touch2renderer.dirty
								&& !touch2renderer.arrived && !touch2renderer.settling) {
							touch2renderer.moveCurl(touch2renderer.lastTouch);
						}
						break;
					}
					if (action != 3) {
						break;
					}
					// Cancel logs a warning and then falls through into the release handling
					// below.
					Logger2.warn();
				}
				if (touch2renderer.dragging) {
					int corner = touch2renderer.dragState;
					// Only dragState 1 or 2 animates a release. State 0 leaves dragging set, and
					// any other value just clears it.
					if (corner == 0) {
						break;
					}
					touch2renderer.dragging = false;
					if (corner != 1 && corner != 2) {
						break;
					}
					touch2renderer.animStart.set(touch2renderer.lastTouch);
					touch2renderer.animStartTime = System.currentTimeMillis();
					// A detected fling picks the side by its type: EBLLeftFlick goes to
					// backRect.left with curlDirection 1, and any other fling goes to
					// pageRect.right with curlDirection 2. Both are mirrored when spineSide or
					// bookMode is 2.
					if (detected) {
						if (touch2renderer.pageState == GestureType.EBLLeftFlick) {
							touch2renderer.animTarget.set(touch2renderer.dragPoint);
							if (touch2renderer.spineSide != 2 && touch2renderer.bookMode != 2) {
								touch2renderer.animTarget.x = rect2.left;
								touch2renderer.curlDirection = 1;
							} else {
								touch2renderer.animTarget.x = rect1.right;
								touch2renderer.curlDirection = 2;
							}
						} else {
							touch2renderer.animTarget.set(touch2renderer.dragPoint);
							if (touch2renderer.spineSide != 2 && touch2renderer.bookMode != 2) {
								touch2renderer.animTarget.x = rect1.right;
								touch2renderer.curlDirection = 2;
							} else {
								touch2renderer.animTarget.x = rect2.left;
								touch2renderer.curlDirection = 1;
							}
						}
					} else {
						// Without a fling, the release point decides. In bookMode 1 past the
						// middle of pageRect, or in bookMode 2 past its left edge, the page goes
						// right with curlDirection 2. Example: with pageRect 0..800 in bookMode 1,
						// a release at x 500 goes right and one at x 300 goes left.
						int side = touch2renderer.bookMode;
						if (side == 1 && touch2renderer.lastTouch.x > (rect1.left + rect1.right) / 2.0F
								|| side == 2 && touch2renderer.lastTouch.x > rect1.left) {
							touch2renderer.animTarget.set(touch2renderer.dragPoint);
							touch2renderer.animTarget.x = touch2renderer.pageRect.right;
							touch2renderer.curlDirection = 2;
						} else {
							touch2renderer.animTarget.set(touch2renderer.dragPoint);
							// A leftward release targets pageRect.left, or backRect.left when
							// dragState or bookMode is 2.
							if (touch2renderer.dragState != 2 && touch2renderer.bookMode != 2) {
								touch2renderer.animTarget.x = rect1.left;
							} else {
								touch2renderer.animTarget.x = rect2.left;
							}
							touch2renderer.curlDirection = 1;
						}
					}
					touch2renderer.settling = false;
					touch2renderer.arrived = false;
					// The animation starts only when dirty is set; otherwise the target is stored
					// but nothing is rendered.
					if (touch2renderer.dirty) {
						touch2renderer.animating = true;
						((PageTurnListener) touch2renderer.listener).render();
					}
				}
				break;
			}
			// A down starts a drag at the world-space press point and keeps the raw x in
			// curlAmount for the 20 px threshold.
			touch2renderer.dragging = true;
			touch2renderer.pressPoint.set(event.getX(), event.getY());
			touch2renderer.screenToWorld(touch2renderer.pressPoint);
			touch2renderer.curlAmount = event.getX();
			break;
		}

		case 12: {
			PageCurlRenderer touch1renderer = (PageCurlRenderer) state.j;
			float x = event.getX();
			event.getY();
			int i = event.getAction();
			// Same detector feed and synthetic-up reset as the slider branch, here triggered by
			// inputLocked. sizePending serves as this branch's tracking flag.
			boolean detected3 = touch1renderer.gestureDetector.onTouchEvent(event);
			if (touch1renderer.inputLocked) {
				int pa = event.getAction();
				event.setAction(1);
				touch1renderer.gestureDetector.onTouchEvent(event);
				event.setAction(pa);
				touch1renderer.inputLocked = false;
				touch1renderer.sizePending = false;
			}
			// While cancelled (except on up), flinging or dragging, events are ignored.
			if (((touch1renderer.cancelled) && (i != 1))
					|| (touch1renderer.flinging)
					|| (touch1renderer.dragging)) {
				Logger2.trace();
				Logger2.trace();
				Logger2.trace();
				break;
			}
			if (i != 0) {
				if (i != 1) {
					if (i == 2) {
						Logger2.trace();
						if (!touch1renderer.sizePending) {
							Logger2.trace();
							Logger2.trace();
							if (!(System.currentTimeMillis() < 2000.0F))
								break;
							touch1renderer.sizePending = true;
						}
						touch1renderer.touchX = x;
						// As in the slider branch, the direction is chosen after more than 10 px
						// of travel from downX. pageIndex is set to 2 alongside MovedUp and to 0
						// alongside MovedDown. If pageChange refuses, tracking stops.
						if ((touch1renderer.direction == -1)
								&& (Math.abs(touch1renderer.downX - x) > 10.0F)) {
							if (touch1renderer.touchX > touch1renderer.downX) {
								boolean moveChanged;

								if (touch1renderer.orientation == 2) {
									touch1renderer.pageIndex = 2;
									moveChanged = ((PageTurnListener) touch1renderer.listener)
											.pageChange(PageMoveEvent.EBLPageMovedUp);
								} else {
									touch1renderer.pageIndex = 0;
									moveChanged = ((PageTurnListener) touch1renderer.listener)
											.pageChange(PageMoveEvent.EBLPageMovedDown);
								}
								if (moveChanged) {
									touch1renderer.cancelled = true;
									touch1renderer.moveSteps = 1;
									touch1renderer.direction = 0;
									touch1renderer.computeTargetOffset();
								} else {
									touch1renderer.sizePending = false;
								}
							} else {
								boolean moveChanged2;
								if (touch1renderer.orientation == 2) {
									touch1renderer.pageIndex = 0;
									moveChanged2 = ((PageTurnListener) touch1renderer.listener)
											.pageChange(PageMoveEvent.EBLPageMovedDown);
								} else {
									touch1renderer.pageIndex = 2;
									moveChanged2 = ((PageTurnListener) touch1renderer.listener)
											.pageChange(PageMoveEvent.EBLPageMovedUp);
								}
								if (moveChanged2) {
									touch1renderer.cancelled = true;
									touch1renderer.moveSteps = 1;
									touch1renderer.direction = 1;
									touch1renderer.computeTargetOffset();
								} else {
									touch1renderer.sizePending = false;
								}
							}
						}
						// While snapping, a move only recomputes the target and leaves offset
						// unchanged.
						if (touch1renderer.snapping) {
							touch1renderer.computeTargetOffset();
							touch1renderer.computeTargetOffset();
							break;
						}
						if (touch1renderer.pendingTurn) {
							// offset is 2/viewWidth times the drag distance, clamped to 0 when the
							// drag is on the wrong side. Example: viewWidth 1000, downX 100 and x
							// 600 with direction 0 give 1.0, while x 50 gives 0.
							float touchX3 = touch1renderer.touchX;
							if (touch1renderer.direction == 0) {
								float dx3 = touchX3 - touch1renderer.downX;
								if (dx3 < 0.0F)
									touch1renderer.offset = 0.0F;
								else
									touch1renderer.offset = 2.0F / touch1renderer.viewWidth * dx3;
							} else {
								float dx4 = touchX3 - touch1renderer.downX;
								if (dx4 > 0.0F)
									touch1renderer.offset = 0.0F;
								else
									touch1renderer.offset = 2.0F / touch1renderer.viewWidth * dx4;
							}
							((PageTurnListener) touch1renderer.listener).render();
						}
						break;
					}

					if (i != 3) {
						break;
					}
					Logger2.warn();
				}

				// Up and cancel settle the turn as in the slider branch. moveSteps becomes 3 for a
				// matching flick or an offset short of ±1, and 2 for the opposite flick or an
				// offset at or past ±1. flinging or dragging is set, with a render, only when
				// pendingTurn or snapping is set.
				Logger2.trace();
				if (touch1renderer.sizePending) {
					int direction = touch1renderer.direction;
					if (direction != -1) {
						touch1renderer.sizePending = false;
						boolean hasTurnInfo2 = touch1renderer.pendingTurn;
						if (detected3) {
							if ((direction == 0 && touch1renderer.touchHandler == GestureType.EBLLeftFlick)
									|| (direction == 1 && touch1renderer.touchHandler == GestureType.EBLRightFlick)) {
								if (!hasTurnInfo2 && !touch1renderer.snapping) {
									touch1renderer.moveSteps = 3;
								} else {
									touch1renderer.flinging = true;
									touch1renderer.dragging = false;
									touch1renderer.snapping = false;
									touch1renderer.moveSteps = 3;
									((PageTurnListener) touch1renderer.listener).render();
								}
							} else if ((direction == 0 && touch1renderer.touchHandler == GestureType.EBLRightFlick)
									|| (direction == 1 && touch1renderer.touchHandler == GestureType.EBLLeftFlick)) {
								if (!hasTurnInfo2 && !touch1renderer.snapping) {
									touch1renderer.moveSteps = 2;
								} else {
									touch1renderer.flinging = false;
									touch1renderer.dragging = true;
									touch1renderer.snapping = false;
									touch1renderer.moveSteps = 2;
									((PageTurnListener) touch1renderer.listener).render();
								}
							} else if (direction == -1) {
								touch1renderer.moveSteps = 0;
								touch1renderer.pendingTurn = false;
								touch1renderer.flinging = false;
								touch1renderer.dragging = false;
								touch1renderer.snapping = false;
							}
							// touchHandler is reset after a fling, so a later release is judged by
							// offset.
							touch1renderer.touchHandler = GestureType.EBLNone;
							break;
						}
						if ((direction == 0 && touch1renderer.offset < 1.0F)
								|| (direction == 1 && touch1renderer.offset > -1.0F)) {
							if (!hasTurnInfo2 && !touch1renderer.snapping) {
								touch1renderer.moveSteps = 3;
								break;
							}
							touch1renderer.flinging = true;
							touch1renderer.dragging = false;
							touch1renderer.snapping = false;
							touch1renderer.moveSteps = 3;
							((PageTurnListener) touch1renderer.listener).render();
							break;
						}
						if ((direction == 0 && touch1renderer.offset >= 1.0F)
								|| (direction == 1 && touch1renderer.offset <= -1.0F)) {
							if (!hasTurnInfo2 && !touch1renderer.snapping) {
								touch1renderer.moveSteps = 2;
								break;
							}
							touch1renderer.flinging = false;
							touch1renderer.dragging = true;
							touch1renderer.snapping = false;
							touch1renderer.moveSteps = 2;
							((PageTurnListener) touch1renderer.listener).render();
							break;
						}
						if (direction == -1) {
							touch1renderer.moveSteps = 0;
							touch1renderer.pendingTurn = false;
							touch1renderer.flinging = false;
							touch1renderer.dragging = false;
							touch1renderer.snapping = false;
						}
						break;
					}
				}
				// A release with no chosen direction just ends tracking.
				Logger2.trace();
				Logger2.trace();
				touch1renderer.sizePending = false;
				break;
			}

			// A down clears offset, records downX, sets pageIndex to 1 and starts tracking.
			Logger2.trace();
			touch1renderer.offset = 0.0F;
			touch1renderer.downX = x;
			touch1renderer.pageIndex = 1;
			touch1renderer.sizePending = true;
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Draws nothing while pageBitmaps is null. The source rect is the full view size, and the
	 * destination rects depend on the effect.
	 */
	@Override
	public final void onDraw(Canvas paramCanvas) {
		if (this.pageBitmaps != null) {
			Rect localRect1;
			Rect localRect2;
			Rect localRect3;
			Rect localRect4;
			Bitmap adjacentBitmap;

			int pageWidth = this.viewWidth;
			int pageHeight = this.viewHeight;
			localRect1 = new Rect(0, 0, pageWidth, pageHeight);
			// The wipe keeps the current page fixed and gives both neighbour rects the same bounds
			// starting at pageOffset. A neighbour therefore covers the current page from that x to
			// the right.
			if (this.turnEffect == EffectType.EBL2DWipe) {
				localRect2 = new Rect((int) this.pageOffset, 0,
						(int) this.pageOffset + pageWidth, pageHeight);
				localRect3 = new Rect(0, 0, pageWidth, pageHeight);
				localRect4 = new Rect((int) this.pageOffset, 0,
						pageWidth + (int) this.pageOffset, pageHeight);
			} else {
				// The slider lays out three view-wide slots side by side, shifted by pageOffset.
				// Example: w=1000 and offset 300 give rect2 -700..300, rect3 300..1300 and rect4
				// 1300..2300.
				localRect2 = new Rect((int) this.pageOffset - pageWidth, 0,
						(int) this.pageOffset, pageHeight);
				localRect3 = new Rect((int) this.pageOffset, 0,
						(int) this.pageOffset + pageWidth, pageHeight);
				localRect4 = new Rect((int) this.pageOffset + pageWidth, 0,
						pageWidth + ((int) this.pageOffset + pageWidth),
						pageHeight);
			}

			// The bitmap at position 1 is drawn over a white fill. It is fetched twice, once for
			// the null test and once to draw.
			if (this.pageBitmaps.getPageBitmap(null, 1, 1) != null) {
				paramCanvas.drawColor(Color.WHITE);
				paramCanvas.drawBitmap(this.pageBitmaps.getPageBitmap(null, 1, 1),
						localRect1, localRect3, null);
			}

			// In both effects, directionType 2 shows position 2 when forward and position 0
			// otherwise, and other direction types swap the two. The slider puts the forward
			// neighbour in the left slot and the backward one in the right slot.
			if (this.showAdjacent) {
				if (this.turnEffect == EffectType.EBL2DSlider) {
					if (this.directionType == 2) {
						if (this.forward == true) {
							adjacentBitmap = this.pageBitmaps.getPageBitmap(null, 2, 1);
							if (adjacentBitmap != null) {
								paramCanvas.drawBitmap(adjacentBitmap, localRect1, localRect2, null);
							}
						} else {
							adjacentBitmap = this.pageBitmaps.getPageBitmap(null, 0, 1);
							if (adjacentBitmap != null) {
								paramCanvas.drawBitmap(adjacentBitmap, localRect1, localRect4, null);
							}
						}
					} else if (this.forward == true) {
						adjacentBitmap = this.pageBitmaps.getPageBitmap(null, 0, 1);
						if (adjacentBitmap != null) {
							paramCanvas.drawBitmap(adjacentBitmap, localRect1, localRect2, null);
						}
					} else {
						adjacentBitmap = this.pageBitmaps.getPageBitmap(null, 2, 1);
						if (adjacentBitmap != null)
							paramCanvas.drawBitmap(adjacentBitmap,
									localRect1, localRect4, null);
					}
				} else if (this.directionType == 2) {
					if (this.forward == true) {
						if (this.pageBitmaps.getPageBitmap(null, 2, 1) != null)
							paramCanvas.drawBitmap(
									this.pageBitmaps.getPageBitmap(null, 2, 1),
									localRect1, localRect4, null);
					} else if (this.pageBitmaps.getPageBitmap(null, 0, 1) != null) {
						paramCanvas.drawBitmap(
								this.pageBitmaps.getPageBitmap(null, 0, 1),
								localRect1, localRect2, null);
					}
				} else if (this.forward == true) {
					if (this.pageBitmaps.getPageBitmap(null, 0, 1) != null) {
						paramCanvas.drawBitmap(
								this.pageBitmaps.getPageBitmap(null, 0, 1),
								localRect1, localRect4, null);
					}
				} else if (this.pageBitmaps.getPageBitmap(null, 2, 1) != null) {
					paramCanvas.drawBitmap(
							this.pageBitmaps.getPageBitmap(null, 2, 1), localRect1,
							localRect2, null);
				}
			}
		}
	}

	/**
	 * On a commit it requests the position 2 bitmap after an up move, or position 0 after a down
	 * move, with third argument 0, and discards the result. The event is then forwarded to
	 * pageListener, which must be set beforehand, and its answer is returned.
	 */
	@Override
	public final synchronized boolean pageChange(PageMoveEvent paramPagMoveEvent) {
		if (this.pageBitmaps != null) {
			Logger2.trace();
			if (paramPagMoveEvent == PageMoveEvent.EBLPageMovedCommit) {
				if (this.lastMove != PageMoveEvent.EBLPageMovedUp) {
					if (this.lastMove == PageMoveEvent.EBLPageMovedDown) {
						this.pageBitmaps.getPageBitmap(null, 0, 0);
					}
				} else {
					this.pageBitmaps.getPageBitmap(null, 2, 0);
				}
			}
		}

		boolean bool = pageListener.pageChange(paramPagMoveEvent);
		if (bool) {
			this.lastMove = paramPagMoveEvent;
			// The first accepted up or down move creates a daemon Timer that runs LaunchTask(this,
			// 1) once after 20000 ms.
			if (((paramPagMoveEvent == PageMoveEvent.EBLPageMovedUp) || (paramPagMoveEvent == PageMoveEvent.EBLPageMovedDown))
					&& (this.timer == null)) {
				this.timer = new Timer(true);
				this.timer.schedule(new LaunchTask(this, 1), 20000L);
			}
		}

		Logger2.trace();
		return bool;
	}

	/**
	 * For the 2D effects, every call starts a new Thread that runs run(). The other effects ask
	 * GLSurfaceView for a render.
	 */
	@Override
	public final void render() {
		if ((this.turnEffect == EffectType.EBL2DSlider)
				|| (this.turnEffect == EffectType.EBL2DWipe)) {
			new Thread(this).start();
		} else {
			requestRender();
		}
	}

	/**
	 * Runs on the thread started by render and passes null for the GL argument.
	 */
	@Override
	public final void run() {
		glRenderer.onDrawFrame(null);
	}

	/**
	 * Writes value to one flag on pageState.j, chosen by pageState.i: frozen for 9, paused for 10,
	 * destroyed for 11, released for 12. Any other value assumes a SlidePageRenderer.
	 */
	public void setOnResumeSettingChanged(boolean value) {
		Object localObject;
		switch (this.pageState.i) {
		case 9:
			localObject = pageState.j;
			((SliderMode) localObject).frozen = value;
			break;
		case 10:
			localObject = pageState.j;
			((FlipMode) localObject).paused = value;
			break;
		case 11:
			localObject = pageState.j;
			((WipeMode) localObject).destroyed = value;
			break;
		case 12:
			localObject = pageState.j;
			((PageCurlRenderer) localObject).released = value;
			break;
		default:
			localObject = pageState.j;
			((SlidePageRenderer) localObject).released = value;
			break;
		}
	}

	public void setOnSizeChangedListener(SizeChangeListener paramSizeChangeListener) {
		this.sizeListener = paramSizeChangeListener;
	}

	public void setPageChangeListener(PageTurnListener paramPageChangeListener) {
		this.pageListener = paramPageChangeListener;
	}

	/**
	 * For the 2D effects the superclass is skipped and the current state is redrawn through
	 * renderCurrent.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder paramView, int paramInt1,
			int paramInt2, int paramInt3) {
		if ((this.turnEffect == EffectType.EBL2DSlider)
				|| (this.turnEffect == EffectType.EBL2DWipe))
			renderCurrent();
		else
			super.surfaceChanged(paramView, paramInt1, paramInt2, paramInt3);
	}

	/**
	 * onResume runs first for every effect. The 2D effects then redraw instead of handing the
	 * surface to GLSurfaceView.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder paramView) {
		onResume();
		if ((this.turnEffect == EffectType.EBL2DSlider)
				|| (this.turnEffect == EffectType.EBL2DWipe))
			renderCurrent();
		else
			super.surfaceCreated(paramView);
	}

	/**
	 * onPause runs for every effect, but only the non-2D effects pass the destruction on to
	 * GLSurfaceView.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		onPause();
		if ((turnEffect == EffectType.EBL2DSlider)
				|| (turnEffect == EffectType.EBL2DWipe))
			return;
		else
			super.surfaceDestroyed(surfaceholder);
	}

	/**
	 * For GL effects it asks the active object's listener to render; for the curl (12) it first
	 * calls setFrontReady(false). Nothing happens while pageState is null. For the 2D effects it
	 * draws a still frame at offset 0 with no neighbour, and does so only when canTurnPage returns
	 * false.
	 */
	public final void renderCurrent() {
		if (turnEffect != EffectType.EBL2DSlider && turnEffect != EffectType.EBL2DWipe) {
			if (pageState != null) {
				switch (pageState.i) {
				case 9:
					((PageTurnListener) ((SliderMode) pageState.j).listener).render();
					break;
				case 12:
					((PageCurlRenderer) pageState.j).setFrontReady(false);
					((PageTurnListener) ((PageCurlRenderer) pageState.j).listener).render();
					break;
				case 10:
					((PageTurnListener) ((FlipMode) pageState.j).listener).render();
					break;
				case 11:
					((PageTurnListener) ((WipeMode) pageState.j).listener).render();
					break;
				default:
					((PageTurnListener) ((SlidePageRenderer) pageState.j).listener).render();
					break;
				}
				return;
			}
		} else {
			boolean result = canTurnPage();
			if (!result) {
				drawFrame(0.0F, false, false);
			}
		}
	}

	/**
	 * Returns true while the active object reports activity: isAnimating for 9 and 12,
	 * pendingRedraw or animating for 10, a nonzero dragState for 11, and turnPending or animating
	 * otherwise. pageState must be non-null.
	 */
	public final boolean canTurnPage() {
		Logger2.trace();
		boolean result;
		EffectController state = pageState;
		switch (state.i) {
		case 9:
			result = ((SliderMode) state.j).isAnimating();
			break;
		case 10:
			FlipMode m = (FlipMode) state.j;
			result = m.pendingRedraw || m.animating;
			break;
		case 11:
			result = ((WipeMode) state.j).dragState != 0;
			break;
		case 12:
			result = ((PageCurlRenderer) state.j).isAnimating();
			break;
		default:
			SlidePageRenderer r = (SlidePageRenderer) state.j;
			result = (r.turnPending || r.animating);
			break;
		}
		Logger2.trace();
		return result;
	}

	@Override
	public final void cancel() {
	}

}
