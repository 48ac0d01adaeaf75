/*
 * Frame layout that shows the start marker of a text selection and reports touches on it.
 * setDirection loads the marker bitmap, rotated 270 degrees for HORIZON, swaps it into mImageView
 * and records the rotation in mbFlip. onTouchEvent passes mbFlip to DeviceUtil.isHitTarget with
 * true as the second argument. Until setDirection has run, getSelectPointSize returns null.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.display.DeviceUtil;
import app.model.Orientation;

import jp.telbevo.reader.R;

public final class SelectStartMarkerView extends BaseViewerLayout {
    public Bitmap mImage;
    public SelectStartMarkerListener mListener;
    public ImageView mImageView;
    public boolean mbFlip;

    public SelectStartMarkerView(Activity activity) {
        super(activity);
    }

    public View getImageView() {
        return this.mImageView;
    }

    public Rect getSelectPointSize() {
        // Also null once the bitmap has been recycled, so callers must handle a missing size.
        if (this.mImage == null || this.mImage.isRecycled()) {
            return null;
        }
        return new Rect(0, 0, this.mImage.getWidth(), this.mImage.getHeight());
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (DeviceUtil.isHitTarget(!this.mbFlip, true, this.mImageView, (int) motionEvent.getX(), (int) motionEvent.getY())) {
            // mListener must be assigned before any touch reaches the marker.
            this.mListener.OnSelectStartMarkerTouch(motionEvent);
            return true;
        }
        return false;
    }

    public void setDirection(Orientation orientation) {
        // mImageView must already be assigned, since both branches below dereference it; removing
        // it first keeps addView from adding it a second time.
        if (this.mImageView != null) {
            removeView(this.mImageView);
        }
        if (this.mImage != null) {
            // The old bitmap is recycled before the new decode, so nothing may draw it afterwards.
            this.mImage.recycle();
        }
        this.mImage = null;
        this.mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_x_mark_start);
        if (orientation == Orientation.HORIZON) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270.0f);
            // A 270 degree turn swaps the sides: a 40x60 bitmap becomes 60x40, and
            // getSelectPointSize reports that rotated size.
            this.mImage = Bitmap.createBitmap(this.mImage, 0, 0, this.mImage.getWidth(), this.mImage.getHeight(), matrix, false);
            this.mImageView.setImageDrawable(new BitmapDrawable(getResources(), this.mImage));
            this.mbFlip = true;
        } else {
            this.mImageView.setImageBitmap(this.mImage);
            this.mbFlip = false;
        }
        this.mImageView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        addView(this.mImageView);
    }
}
