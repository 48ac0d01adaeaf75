package jp.telbevo.reader.shelf.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 常にテキストがスクロールするようにするMarqueeView.
 */
public class ForceMarqueeView extends TextView {
    private static final String TAG = "ForceMarqueeView";

    /**
     * Constructor.
     *
     * @param context context
     */
    public ForceMarqueeView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs   属性値セット
     */
    public ForceMarqueeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context  context
     * @param attrs    属性値セット
     * @param defStyle デフォルトのスタイル
     */
    public ForceMarqueeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Scrolls forever.
        setMarqueeRepeatLimit(-1);
        setFocusable(true); // Ellipsize Marqueeを動作させるのに必要
        setFocusableInTouchMode(true); // Ellipsize Marqueeを動作させるのに必要
        setSingleLine(true);
    }

    /**
     * Marquee scrolling normally runs only while the view is selected or focused; always reporting
     * selected starts it without focus.
     */
    @Override
    public boolean isSelected() {
        // 常に選択されている状態にして動作させる
        return true;
    }
}
