/*
 * Renders one image, audio or video element of a rich page and reports taps on it. init reads the
 * node's "action" and "content" attributes. For an image it decodes the file into mObject and
 * builds a gesture detector. draw positions the view and then picks a drawing routine by content
 * type. onTouchEvent passes each touch to that detector, and a confirmed single tap sends mAction
 * to mListener. draw and onTouchEvent rely on the fields that init fills in.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Node;

/**
 * 画像、音声、動画といった標準要素を表すクラス。
 */
class StandardElement extends RichElement {
  private static final String LOG_TAG = StandardElement.class.getSimpleName();

  /** アクション可能領域に指定されていた場合のアクション情報 */
  private RichActionContent mAction;
  /** この要素に指定されているコンテンツ情報 */
  private RichActionContent mContent;

  /** ジェスチャーを検知するためのオブジェクト */
  private GestureDetector mDetector;

  /**
   * Decoded media for the content. For IMAGE it is a Bitmap, or null when opening or decoding
   * failed; drawImage casts it back.
   */
  private Object mObject;

  public StandardElement(Context context, INativeObject parentObject, Node node)
      throws FileNotFoundException {
    super(context, parentObject, node);
  }

  @Override
  public void draw(Canvas canvas) {
    // Sets the view bounds from the element's position and size before drawing; for example mPosX
    // 10 and mWidth 100 give left 10 and right 110.
    layout(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
    if (mContent != null) {
      switch (mContent.getType()) {
      case IMAGE:
        drawImage(canvas);
        break;
      case AUDIO:
        drawAudio(canvas);
        break;
      case VIDEO:
        drawVideo(canvas);
        break;
      default:
        // Any content type besides these three is rejected; a content parsed as
        // RichActionContent.Type.PAGE, for example, ends up here.
        throw new RuntimeException("Unsupported content type for standard element : " + mContent.getType());
      }
    }
    super.draw(canvas);
  }

  private void initImage() {
    try {
      // The filename is resolved against mBaseUrl and read through the EPUB's resource provider.
      // decodeStream yields null for data it cannot decode, and an IOException is only logged, so
      // mObject can stay null.
      mObject = BitmapFactory.decodeStream(mEpub.getResourceProvider().getInputStream(FileUtil.getAbsoluteUrl(mBaseUrl, mContent.getFilename())));
    } catch (IOException e) {
      LogUtil.dumpStackTrace(LOG_TAG, e);
    }
  }

  private void drawImage(Canvas canvas) {
    layout(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
    final Bitmap bmp = (Bitmap)mObject;
    if (bmp != null) {
      // Scales the whole bitmap into 0,0 to mWidth,mHeight in view-local coordinates, with
      // filtering; a 200x100 bitmap drawn with mWidth 100 and mHeight 50 is halved in both
      // directions.
      canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, mWidth, mHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
    super.draw(canvas);
  }

  private void initAudio() {
    throw new RuntimeException("audio element is not implemented");
  }

  private void drawAudio(Canvas canvas) {
    // TODO 実装
  }

  private void initVideo() {
    throw new RuntimeException("video element is not implemented");
  }

  private void drawVideo(Canvas canvas) {
    // TODO 実装
  }

  @Override
  protected void init(Node node) {
    // The action is kept whether or not content is present; it decides whether single taps are
    // consumed here.
    mAction = RichActionContent.parse((String) Parser.attrs2hash(node).get("action"));
    mContent = RichActionContent.parse((String) Parser.attrs2hash(node).get("content"));
    if (mContent != null) {
      switch (mContent.getType()) {
      case IMAGE:
        initImage();
        break;
      case AUDIO:
        initAudio();
        break;
      case VIDEO:
        initVideo();
        break;
      default:
        throw new RuntimeException("Unsupported content type for standard element : " + mContent.getType());
      }
    }
    // A confirmed single tap is consumed and forwarded only when an action exists; otherwise the
    // wrapped listener's behaviour runs through super.
    mDetector = new GestureDetector(new PageViewGestureListener(mGestureListener) {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mAction != null) {
          if (mListener != null) {
            mListener.onReceiveAction(mAction);
          }
          return true;
        }
        return super.onSingleTapConfirmed(e);
      }

      @Override
      public boolean onDown(MotionEvent evt) {
        // Returning true from onDown makes the detector report the touch as handled, so this view
        // keeps receiving the rest of the gesture and can confirm a single tap.
        return true;
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      // Any exception from gesture handling is logged and the touch is reported as not handled.
      return mDetector.onTouchEvent(event);
    } catch (Exception e) {
      LogUtil.dumpStackTrace(LOG_TAG, e);
    }
    return false;
  }
}
