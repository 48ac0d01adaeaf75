/*
 * Supplies the pages of the coupon dialog's ViewPager: position 0 is a scrollable comment page,
 * and every other position is an input page. The owning AfterReadingDialog sets count, inflater
 * and owner directly before attaching the adapter. Each page view is also its own key, so
 * destroyItem removes the object itself and isViewFromObject compares with equals.
 */
package viewer.guidance;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.Logger2;

import app.prefs.CouponPreferences;

import app.ui.listeners.SearchTextWatcher;

import jp.telbevo.reader.R;

public final class GuidancePagerAdapter extends PagerAdapter {
    public int count;
    public LayoutInflater inflater;
    public AfterReadingDialog owner;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = inflater;
        Logger2.debug();
        View pageView;
        if (position == 0) {
            // The comment page shows CouponPreferences.comment and gets a SwipeTouchListener, so
            // vertical drags stay with the scroll view and clearly horizontal ones go to the
            // pager.
            pageView = (ScrollView) mLayoutInflater.inflate(R.layout.coupon_scroll_page, null);
            TextView scrollableTextView = pageView.findViewById(R.id.scrollable_textview);
            CouponPreferences prefs = CouponPreferences.getInstance();
            String comment = prefs.comment;
            scrollableTextView.setText(comment);
            SwipeTouchListener swipeTouchListener = new SwipeTouchListener();
            swipeTouchListener.startX = 0.0f;
            swipeTouchListener.startY = 0.0f;
            swipeTouchListener.currentX = 0.0f;
            pageView.setOnTouchListener(swipeTouchListener);
            container.addView(pageView);
            return pageView;
        } else {
            // Full tablets get the tablet edit layout; other devices get the phone layout.
            DeviceType dt = DeviceUtil.getDeviceType();
            if (DeviceType.DEVICE_TABLET_FULL == dt) {
                pageView = (LinearLayout) mLayoutInflater.inflate(R.layout.coupon_edit_page_tablet, null);
            } else {
                pageView = (LinearLayout) mLayoutInflater.inflate(R.layout.coupon_edit_page2_3, null);
            }
            EditText editText = pageView.findViewById(R.id.cpnSearchTextID);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            SearchTextWatcher searchTextWatcher = new SearchTextWatcher(this, 1);
            editText.addTextChangedListener(searchTextWatcher);
            container.addView(pageView);
            if (owner != null) {
                // The saved text is appended after the watcher is attached, so the watcher also
                // sees the restored value; with no owner the field starts empty.
                editText.append(owner.inputText);
            }
            return pageView;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
