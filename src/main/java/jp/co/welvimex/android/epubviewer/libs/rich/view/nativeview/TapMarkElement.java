/*
 * Builds a tap-marker view from a page node and sends its action when it is touched. init sizes
 * the marker, loads its icon from the "content" file or falls back to "core/tap.png", and starts a
 * repeating fade-out. It also gives the view FrameLayout parameters of its final size.
 * onTouchEvent consumes every event and sends mAction to mListener on finger-up.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.io.FileNotFoundException;

import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Node;

/**
 * タップマークを表すクラス
 */
class TapMarkElement extends RichElement {
  private static final String LOG_TAG = TapMarkElement.class.getSimpleName();
  /** タップ時に発生させるアクション情報 */
  private RichActionContent mAction;

  public TapMarkElement(Context context, INativeObject parentObject, Node node) throws FileNotFoundException {
    super(context, parentObject, node);
  }

  @Override
  protected void init(Node node) throws FileNotFoundException {
    mAction = RichActionContent.parse((String) Parser.attrs2hash(node).get("action"));
    // If either dimension is zero, both become the same square size from mWindowSize.calcSize(74).
    // The original sizes are overwritten too, so they agree with the current ones.
    if (mWidth == 0 || mHeight == 0) {
      final int size = mWindowSize.calcSize(74);
      mOriginalWidth = mWidth = size;
      mOriginalHeight = mHeight = size;
    }

    Bitmap image = null;
    RichActionContent content = RichActionContent.parse((String) Parser.attrs2hash(node).get("content"));
    if (content != null) {
      image = BitmapFactory.decodeStream(mEpub.getResourceProvider().getInputStream(FileUtil.getAbsoluteUrl(mBaseUrl, content.getFilename())));
    }
    // Covers both a missing "content" attribute and a content file that cannot be decoded.
    if (image == null) {
      image = BitmapFactory.decodeStream(mEpub.getResourceProvider().getInputStream(FileUtil.getAbsoluteUrl(mBaseUrl, "core/tap.png")));
    }
    setForeground(new BitmapDrawable(getResources(), image));

    // The duration is in milliseconds and defaults to 1000. A non-numeric attribute makes parseInt
    // throw NumberFormatException. Zero or a negative value disables the animation, and "500"
    // gives a half-second fade cycle.
    int duration = 1000;
    String durationString = (String) Parser.attrs2hash(node).get("duration");
    if (durationString != null) {
      duration = Integer.parseInt(durationString);
    }
    if (duration > 0) {
      // Opacity falls from 1 to 0 and restarts endlessly, so the marker blinks at the chosen
      // duration.
      AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
      fadeOutAnimation.setRepeatCount(Animation.INFINITE);
      fadeOutAnimation.setDuration(duration);
      startAnimation(fadeOutAnimation);
    }

    // Fixes the view to the computed mWidth by mHeight inside a FrameLayout parent.
    setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    LogUtil.v(LOG_TAG, "Tapped" + event.getAction());
    try {
      // The action fires only on ACTION_UP, but true is returned for every event so the down event
      // is accepted and the up event still arrives.
      if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
        mListener.onReceiveAction(mAction);
      }
      return true;
    } catch (Exception e) {
      LogUtil.dumpStackTrace(LOG_TAG, e);
    }
    return false;
  }
}
