/*
 * Shows one comic frame (a panel image) at a time and steps the reader through that frame's
 * scenes, each a point and a zoom factor, then on to neighbouring frames. Two ZoomViews take turns
 * inside a ViewFlipper: switchZoomView swaps the front and back references, and nextFrame and
 * previousFrame re-add the new front view, load its bitmap through setFrame and animate to it.
 * Taps and flings on the front view either snap to the nearest scene or advance, while double taps
 * reset the zoom or notify the listener. setEpub must run before setPageNum or
 * setFrame(FrameReference), and a frame must be set before the first layout, because onLayout
 * reads mFrame.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;

import jp.telbevo.reader2.R;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.view.ViewFlipperExt;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.Frame;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene.Scene;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class CutView extends FrameLayout {

    private static final String LOG_TAG = CutView.class.getSimpleName();

    /**
     * Milliseconds since the gesture began. While the view is unzoomed, scrolls younger than this
     * are ignored so a quick swipe can end as a fling.
     */
    private static final long SCROLL_STARTING_TIME_THRESHOLD = 150;

    /**
     * View pixels per bitmap pixel when the whole page fits the view; it stays 0 until the first
     * layout. Each scene's own scale is multiplied by it.
     */
    private float mReferenceScale = 0;

    /**
     * View width measured in bitmap pixels at the reference scale. For a 1080×1920 view and a
     * 1200×1600 page the scale is min(0.9, 1.2) = 0.9, giving 1200 wide and about 2133 high.
     */
    private float mBitmapScaledViewWidth;

    private float mBitmapScaledViewHeight;

    /**
     * Front view that gestures act on. mBackZoomView is the spare one that the next frame change
     * brings forward.
     */
    private ZoomView mZoomView;

    private ZoomView mBackZoomView;

    private Context mContext;

    private Comic mComic;

    private Handler mHandler;

    private ViewFlipper mFlipper;

    private Toast mToast;

    /**
     * Used without a null check when an unzoomed view is double-tapped, so it must be set before
     * then.
     */
    protected ComicPagingAdapterListener listener;

    /**
     * True once setScene has placed the view on a scene. A manual scroll clears it, so the next
     * tap snaps back to the nearest scene instead of advancing.
     */
    private boolean mIsSnappingOnScene;

    private Frame mFrame;

    private Scene mScene;

    public CutView(Context context) {
        super(context);
        mContext = context;
        try {
            // If makeText throws, mToast stays null.
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
        // Both views are built now, but only the front one goes into the flipper; frame changes
        // add the other later.
        mZoomView = createZoomView();
        mBackZoomView = createZoomView();
        mFlipper = new ViewFlipperExt(getContext());
        addView(mFlipper);
        mFlipper.setInAnimation(mContext, R.anim.bps_push_left_in);
        mFlipper.setOutAnimation(mContext, R.anim.bps_push_left_out);
        mFlipper.addView(mZoomView);
        mHandler = new Handler();
    }

    private void calculateBitmapScale(int measureWidth, int measuredHeight) {
        LogUtil.i(LOG_TAG, "caclulateBitmapScale. width=" + measureWidth + ", height=" + measuredHeight);
        // Scales so the whole page fits: the smaller of the width and height ratios wins.
        mReferenceScale = Math.min((float) measureWidth / mFrame.getParentPage().getSize().getWidth(),
                (float) measuredHeight / mFrame.getParentPage().getSize().getHeight());
        mBitmapScaledViewWidth = measureWidth / mReferenceScale;
        mBitmapScaledViewHeight = measuredHeight / mReferenceScale;
        if (mZoomView != null) {
            mZoomView.setDefaultScale(mReferenceScale);
        }
        if (mBackZoomView != null) {
            mBackZoomView.setDefaultScale(mReferenceScale);
        }
    }

    /**
     * Adds margins so that any scene point can be brought to the centre of the view. The scene
     * bounds are widened by half a view in bitmap pixels, and whatever falls outside the bitmap is
     * converted back to view pixels. Example: with scenes minX 100, a scaled view width of 1200
     * and scale 0.9, minX becomes 100 - 600 = -500 and the left margin is 500 × 0.9 = 450.
     */
    private void calculateZoomViewMargin(ZoomView zoomView) {
        float minX = mFrame.getScenesMinX() - (mBitmapScaledViewWidth / 2);
        float maxX = mFrame.getScenesMaxX() + (mBitmapScaledViewWidth / 2);
        float minY = mFrame.getScenesMinY() - (mBitmapScaledViewHeight / 2);
        float maxY = mFrame.getScenesMaxY() + (mBitmapScaledViewHeight / 2);
        LogUtil.i(LOG_TAG, String.format("minX=%f maxX=%f minY=%f maxY=%f", minX, maxX, minY, maxY));
        float maxValueX = zoomView.getBitmapAreaWidth();
        float maxValueY = zoomView.getBitmapAreaHeight();
        if (minX < 0) {
            zoomView.setLeftMargin(Math.abs(minX) * mReferenceScale);
        }

        if (minY < 0) {
            zoomView.setTopMargin(Math.abs(minY) * mReferenceScale);
        }

        if (maxX > maxValueX) {
            zoomView.setRightMargin((maxX - maxValueX) * mReferenceScale);
        }

        if (maxY > maxValueY) {
            zoomView.setBottomMargin((maxY - maxValueY) * mReferenceScale);
        }
    }

    private Scene getNearestScene() {
        // The centre position holds negated bitmap coordinates, as setScene stores them, so they
        // are negated back before comparing.
        PointF pf = mZoomView.getCenterPosition();
        float x = -pf.x;
        float y = -pf.y;
        LogUtil.i(LOG_TAG, "getNearScene() zx=" + x + ", zy=" + y);
        float minimumDistance = Float.MAX_VALUE;
        Scene nearestScene = null;
        for (Scene scene : mFrame.getScenes()) {
            float sdx = scene.getPoint().x - x;
            float sdy = scene.getPoint().y - y;
            // Squared distance is enough to pick the smallest, and it avoids a square root. The
            // result is null when the frame has no scenes.
            float sdistance = (sdy * sdy) + (sdx * sdx);
            if (sdistance < minimumDistance) {
                nearestScene = scene;
                minimumDistance = sdistance;
                LogUtil.i(LOG_TAG, "getNearestScene() detect " + nearestScene + ", distance=" + sdistance);
            }
        }
        return nearestScene;
    }

    /**
     * Swaps references only; callers must also reorder the flipper's children.
     */
    private void switchZoomView() {
        ZoomView temp = mZoomView;
        mZoomView = mBackZoomView;
        mBackZoomView = temp;
    }

    public ZoomView createZoomView() {
        ZoomView zoomView = new ZoomView(mContext);
        Resources resources = mContext.getResources();
        zoomView.setContentMode(ContentMode.NONE);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.loading);
        zoomView.setBitmap(bitmap);
        // The handlers below act on CutView.this.mZoomView, the current front view, not on the
        // zoomView being built here.
        zoomView.setGestureDetector(new GestureDetector(mContext, new SimpleZoomViewOnGestureListener(mZoomView) {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
                if (CutView.this.mZoomView.isZoomed()) {
                    CutView.this.mZoomView.resetPositionAndScale();
                } else {
                    listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(),ComicPagingAdapterListener.PagePosition.NONE);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // When the view is zoomed and at a valid position, a fling scrolls inside the
                // image bounds. Velocity is divided by 3 and by the scale to turn it into bitmap
                // units.
                if (CutView.this.mZoomView.isZoomed()) {
                    PointF pf = CutView.this.mZoomView.getPosition();
                    if (CutView.this.mZoomView.isPositionIsValid(pf)) {
                        int minX = (int) CutView.this.mZoomView.getMinX();
                        int minY = (int) CutView.this.mZoomView.getMinY();
                        int maxX = (int) CutView.this.mZoomView.getMaxX();
                        int maxY = (int) CutView.this.mZoomView.getMaxY();
                        int x = (int) (velocityX / 3 / CutView.this.mZoomView.getScale());
                        int y = (int) (velocityY / 3 / CutView.this.mZoomView.getScale());

                        CutView.this.mZoomView.getScroller().abortAnimation();
                        CutView.this.mZoomView.getScroller().fling((int) pf.x, (int) pf.y, x, y, minX, maxX, minY, maxY);
                        CutView.this.mZoomView.invalidate();
                        return true;
                    }
                }
                // Otherwise, a horizontal fling faster than 1000 px/s changes scene. In a
                // right-to-left comic a rightward fling advances; in a left-to-right comic a
                // leftward one does.
                if (Math.abs(velocityX) > 1000) {
                    if (velocityX > 0 && mComic.isRTL() || velocityX < 0 && !mComic.isRTL()) {
                        goNextSceneOrSnap();
                    } else {
                        previousScene();
                    }
                    return true;
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, final float dx, final float dy) {
                // Time elapsed since the down event of this gesture.
                long eventTime = e2.getEventTime() - e1.getEventTime();
                LogUtil.v("ZoomViewGestureDetector", "onScroll time=" + eventTime);
                if (!CutView.this.mZoomView.isZoomed()) {
                    if (eventTime < SCROLL_STARTING_TIME_THRESHOLD) {
                        return false;
                    }
                }
                CutView.this.mZoomView.moveTo(CutView.this.mZoomView.getPosition().x - (dx / CutView.this.mZoomView.getScale()),
                        CutView.this.mZoomView.getPosition().y - (dy / CutView.this.mZoomView.getScale()));
                // A manual move leaves the snapped state, so the next advance first snaps to the
                // nearest scene.
                mIsSnappingOnScene = false;
                // Keeps the new position inside the bounds without animating.
                CutView.this.mZoomView.validatePosition(false);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (CutView.this.mZoomView.isZoomed()) {
                    CutView.this.mZoomView.resetPositionAndScale();
                } else {
                    goNextSceneOrSnap();
                }
                return true;
            }
        }));

        return zoomView;
    }

    public ComicPagingAdapterListener getListener() {
        return listener;
    }

    public Page getPage() {
        return mFrame.getParentPage();
    }

    public void goNextSceneOrSnap() {
        // Advances only when already on a scene or when there is no scene to snap to; otherwise
        // the first tap snaps to the nearest scene.
        if (mIsSnappingOnScene || mFrame.getScenes().isEmpty()) {
            nextScene();
        } else {
            setScene(getNearestScene());
        }
    }

    public void goPrevSceneOrSnap() {
        // Same rule as goNextSceneOrSnap, going backwards.
        if (mIsSnappingOnScene || mFrame.getScenes().isEmpty()) {
            previousScene();
        } else {
            setScene(getNearestScene());
        }
    }

    public void nextFrame() {
        FrameReference nextRef = mFrame.getNext();
        // There is no next frame, or the reference does not resolve, so the view stays where it
        // is.
        if (nextRef == null) {
            return;
        }

        Frame newFrame = mComic.getFrameWithReference(nextRef);
        if (newFrame == null) {
            return;
        }
        // After the swap, removing and re-adding makes the new front view the flipper's last
        // child, so showNext moves to it. setFrame runs after the swap so the bitmap goes into the
        // new front view.
        switchZoomView();
        mFlipper.removeView(mZoomView);
        mFlipper.addView(mZoomView);
        mFlipper.setInAnimation(mContext, R.anim.bps_push_right_in);
        mFlipper.setOutAnimation(mContext, R.anim.bps_push_right_out);
        setFrame(newFrame);
        mFlipper.showNext();
    }

    public void nextScene() {
        // indexOf gives -1 when mScene is not in this frame. With no scenes, -1 equals size - 1
        // and the view moves to the next frame; with, say, 3 scenes it jumps to scene 0.
        int i = mFrame.getScenes().indexOf(mScene);
        LogUtil.v(LOG_TAG, "nextScene() curScene=" + i);
        if (i == mFrame.getScenes().size() - 1) {
            nextFrame();
        } else {
            setScene(mFrame.getScenes().get(i + 1));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtil.i(LOG_TAG, "onLayout()");
        // Recomputed on every layout so the scale follows size changes. This dereferences mFrame,
        // which must already be set.
        calculateBitmapScale(right - left, bottom - top);
        calculateZoomViewMargin(mZoomView);
    }

    public void previousFrame() {
        FrameReference prevRef = mFrame.getPrevious();
        if (prevRef == null) {
            return;
        }

        Frame newFrame = mComic.getFrameWithReference(prevRef);
        if (newFrame == null) {
            return;
        }
        switchZoomView();
        mFlipper.removeView(mZoomView);
        mFlipper.addView(mZoomView);
        setFrame(newFrame);
        // setFrame already posted a jump to scene 0. This runnable is queued after it, so the view
        // ends on the frame's last scene.
        mHandler.post(new Runnable() {

            public void run() {
                // A previous frame without scenes is left as it is.
                if (!mFrame.getScenes().isEmpty()) {
                    setScene(mFrame.getScenes().get(mFrame.getScenes().size() - 1), false);
                }
            }
        });
        mFlipper.setInAnimation(mContext, R.anim.bps_push_left_in);
        mFlipper.setOutAnimation(mContext, R.anim.bps_push_left_out);
        mFlipper.showNext();
    }

    public void previousScene() {
        int curIndex;
        // Nothing happens when the current scene is not in this frame.
        if ((curIndex = mFrame.getScenes().indexOf(mScene)) < 0) {
            return;
        }

        if (mFrame.getScenes().indexOf(mScene) == 0) {
            previousFrame();
        } else {
            curIndex--;
            setScene(mFrame.getScenes().get(curIndex));
        }
    }

    public void setEpub(EpubFile epub){
        // Must be called before any method that reads mComic.
        mComic = new Comic(epub);
    }
    public void setFrame(FrameReference ref) {
        setFrame(mComic.getFrameWithReference(ref));
    }

    public void setListener(ComicPagingAdapterListener listener){
        this.listener = listener;
    }

    public void setPageNum(int page){
        Page p = mComic.getPage(page);
        // Pages without frames leave the view unchanged; otherwise the page's first frame is
        // shown.
        if(p.hasFrames()){
            setFrame(p.getFrames().get(0));
        }
    }

    public  void setScene(Scene scene){
        setScene(scene,true);
    }
    public void setFrame(Frame frame) {
        // A null frame, for example from a reference that did not resolve, is ignored.
        if(frame == null){
            return;
        }
        mFrame = frame;
        try {
            String assetsFilePath = mFrame.getImageFullPath();
            // If the decode gives up and returns null, that null is what the view receives.
            Bitmap bmp = BitmapFactoryExt.decodeBitmap(mComic.getEpub().getInputStreamWithFileName(assetsFilePath));
            mZoomView.setBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure mFrame already points to the new frame, but the view keeps its old
            // bitmap and margins.
            return;
        }
        calculateZoomViewMargin(mZoomView);
        if (mFrame.getScenes().size() != 0) {
            // Moving to the first scene is posted, so it runs on a later pass of the message loop
            // rather than inside this call.
            mHandler.post(new Runnable() {

                public void run() {
                    setScene(mFrame.getScenes().get(0), false);
                }
            });
        }
    }

    public void setScene(Scene scene, boolean isSnapping) {
        // mToast's text is updated but show is not called here.
        mToast.setText("Scene:" + (mFrame.getScenes().indexOf(scene) + 1) + "/" + mFrame.getScenes().size());
        mIsSnappingOnScene = true;
        mScene = scene;
        // For example, a reference scale of 0.9 and a scene scale of 2 give 1.8.
        float scale = mReferenceScale * mScene.getScale();
        // Centre positions use negated bitmap coordinates, and the ZoomView turns them into a
        // top-left position for the target scale.
        PointF pf = new PointF(mScene.getPoint().x * -1, mScene.getPoint().y * -1);
        PointF leftTopPosition = mZoomView.getLeftTopPositionFromCenterPosition(pf, scale);
        LogUtil.i(LOG_TAG, "X=" + leftTopPosition.x + ", Y=" + leftTopPosition.y + ", scale=" + scale);
        // Snapping animates the move; otherwise the scale and position are applied at once.
        if (isSnapping) {
            mZoomView.smoothMove(leftTopPosition, scale);
        } else {
            mZoomView.setScale(scale);
            mZoomView.moveTo(leftTopPosition.x, leftTopPosition.y);
        }
    }
}
