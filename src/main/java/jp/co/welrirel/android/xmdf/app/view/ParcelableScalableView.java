/*
 * Carries a saved scaled-view state through a Parcel so it can be rebuilt later: a transform
 * matrix, a display ratio, a bitmap, a width, a height and a background color. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, with the matrix flattened to
 * its nine float values.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableScalableView implements Parcelable {
    /* Matrix */
    private Matrix mSavedMatrix      = new Matrix();
    /* 表示倍率 */
    private float  mSavedCurrentRatio   = 1.0f;
    private Bitmap mSavedBitmap         = null;
    private int    mSavedWidth          = 0;
    private int    mSavedHeight         = 0;
    private int    mSavedBackgroundColor = 0;
    
    /**
     * コンストラクタ
    * @param matrix  マトリクス
    * @param ratio   拡大率
    * @param bitmap  ビットマップ
    * @param width   幅
    * @param height  高さ
     */
    public ParcelableScalableView(Matrix matrix,
                                  float ratio,
                                  Bitmap bitmap,
                                  int width,
                                  int height,
                                  int backgroundColor) {
        // set copies the given matrix's values into this object's own Matrix, so later changes to
        // the caller's matrix do not affect the saved state.
        this.mSavedMatrix.set(matrix);
        this.mSavedCurrentRatio    = ratio;
        this.mSavedBitmap          = bitmap;
        this.mSavedWidth           = width;
        this.mSavedHeight          = height;
        this.mSavedBackgroundColor = backgroundColor;
    }
    
    /**
     * コンストラクタ
     * @param source  入力
     */
    public ParcelableScalableView(Parcel source) {
        // Reads the fields in exactly the order writeToParcel writes them. The nine floats rebuild
        // the matrix, and the bitmap is read as a generic value using the Bitmap class loader.
        float[] values = new float[9];
        source.readFloatArray(values);
        this.mSavedMatrix.setValues(values);
        this.mSavedCurrentRatio = source.readFloat();
        this.mSavedBitmap = (Bitmap)source.readValue(Bitmap.class.getClassLoader());
        this.mSavedWidth           = source.readInt();
        this.mSavedHeight          = source.readInt();
        this.mSavedBackgroundColor = source.readInt();
    }
    
    /**
     * 背景色を返します。
     * @return mSavedBackgroundColor
     */
    public int backgroundColor() {
        return mSavedBackgroundColor;
    }
    
    /**
     * ビットマップを返します。
     * @return mSavedBitmap
     */
    public Bitmap bitmap() {
        return mSavedBitmap;
    }

    /* (非 Javadoc)
    * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * 高さを返します。
     * @return mSavedHeight
     */
    public int height() {
        return mSavedHeight;
    }
    
    /**
     * マトリクスを返します。
     * @return mSavedMatrix
     */
    public Matrix matrix() {
        // Returns the held Matrix itself, so changes the caller makes to it alter this saved
        // state.
        return mSavedMatrix;
    }
    
    /**
     * 拡大率を返します。
     * @return mSavedCurrentRatio
     */
    public float ratio() {
        return mSavedCurrentRatio;
    }
    
    /**
     * 幅を返します。
     * @return mSavedWidth
     */
    public int width() {
        return mSavedWidth;
    }
    
    /**
     * セーブ・パラメータを保存します。
     * @param dest  保存先対象
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Matrix does not implement Parcelable, so it is written as its nine values. The bitmap
        // goes through writeValue, matching readValue in the constructor.
        float[] values = new float[9];
        this.mSavedMatrix.getValues(values);
        dest.writeFloatArray(values);
        dest.writeFloat(this.mSavedCurrentRatio);
        dest.writeValue(this.mSavedBitmap);
        dest.writeInt(this.mSavedWidth);
        dest.writeInt(this.mSavedHeight);
        dest.writeInt(this.mSavedBackgroundColor);
    }

    /** ファクトリ・オブジェクト */
    public static final Creator CREATOR = new Creator() {

        /* (非 Javadoc)
        * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public ParcelableScalableView createFromParcel(Parcel source) {
            // Rebuilds an instance through the Parcel constructor, which reads the fields in write
            // order.
            return new ParcelableScalableView(source);
        }

        /* (非 Javadoc)
        * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public ParcelableScalableView[] newArray(int size) {
            return new ParcelableScalableView[size];
        }
    };

}
