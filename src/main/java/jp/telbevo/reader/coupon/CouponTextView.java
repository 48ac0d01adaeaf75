/*
 * A plain AppCompatTextView subclass; its only constructor is the (Context, AttributeSet) one that
 * layout inflation calls.
 */
package jp.telbevo.reader.coupon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of the coupon dialog's countdown (cpnTimerTextID).
 */
public class CouponTextView extends AppCompatTextView {
    public CouponTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
