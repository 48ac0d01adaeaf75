/*
 * Builds, fills and shows the coupon dialog that follows the end of reading, using
 * CouponPreferences and the ViewerBook, and tears it down again. show() is the entry point: it
 * dismisses any dialog it already holds and builds a fresh one when canShow is set. It then sets
 * up the window for phones or tablets, fills the texts from the loaded preferences and starts a
 * countdown bounded by the coupon's start and end times. The dialog, its pager, the timer and
 * couponUsed are shared state that setButtonState, updateLayout and release act on later.
 * release() nulls the activity reference, so the methods that use activity can't be used after it.
 */
package viewer.guidance;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.storage.BookApi;

import app.ui.ScreenSize;

import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.Logger2;

import app.afterreading.LaunchSource;
import app.afterreading.ViewerBook;

import app.prefs.CouponPreferences;
import app.prefs.ViewerSettings;

import app.shelf3.InsetsPaddingListener;

import app.helper.PreferenceEditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.coupon.CouponTextView;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;


public final class AfterReadingDialog {
    /**
     * Copied from the book's accountVerified flag; when false, show() builds no dialog and only
     * tears down one it already holds.
     */
    public boolean canShow = false;
    public Activity activity;
    public final ViewerBook book;
    public ViewPager pager = null;
    /**
     * The running countdown; both release() and show() cancel and clear it before a dialog is
     * rebuilt.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Chosen in the constructor; isTablet() is derived from it, so it decides every
     * phone-versus-tablet branch in this class.
     */
    public int layoutRes;
    /**
     * Once setButtonState(3) sets this, every later setButtonState call is ignored, which keeps
     * the button locked.
     */
    public boolean couponUsed = false;
    /**
     * Null before show(), after show() clears a replaced dialog, and whenever canShow is false.
     */
    public Dialog dialog = null;
    /**
     * guidanceId and couponName are copied from the preferences each time show() fills a dialog.
     */
    public int guidanceId = 0;
    public String couponName = null;
    /**
     * Appended to the edit page's field when GuidancePagerAdapter instantiates that page.
     */
    public String inputText = "";
    /**
     * Any non-zero value makes show() replace the button label with R.string.B10 and pick state 1
     * or 2 from whether the input field holds text.
     */
    public int inputMode = 0;
    /**
     * The preferences' uiLabel, kept so that setButtonState(0) can restore it.
     */
    public String buttonLabel = "";
    /**
     * When true, applyWindowSize sets only the size and leaves the gravity and vertical offset as
     * they are.
     */
    public boolean fullLayout = false;
    public int pendingStatus = 0;
    /**
     * release() reads this to choose between finishing the activity and opening the after-reading
     * page, then resets it to false.
     */
    public boolean guidanceShown = false;
    /**
     * The listeners are created once and reused, so every rebuilt dialog gets the same instances.
     */
    public final DialogClickListener closeListener = new DialogClickListener(this, 0);
    public final DialogClickListener buttonListener = new DialogClickListener(this, 1);
    public final DialogDismissListener dismissListener = new DialogDismissListener(this, 0);

    /**
     * Full tablets get coupon_dialog_tablet; every other device, and a null activity, keeps
     * coupon_dialog_layout3.
     */
    public AfterReadingDialog(Activity activity, ViewerBook book) {
        this.activity = activity;
        this.book = book;
        this.canShow = book.accountVerified;
        int layout = R.layout.coupon_dialog_layout3;
        if (activity != null) {
            DeviceType dt = DeviceUtil.getDeviceType();
            if (DeviceType.DEVICE_TABLET_FULL == dt) {
                layout = R.layout.coupon_dialog_tablet;
            }
        }
        this.layoutRes = layout;
    }

    /**
     * Cancels the timer and clears and saves the coupon preferences. It then either finishes the
     * activity, first marking the viewer ended when it is a ViewerBaseActivity, or asks the
     * guidance manager to open the after-reading page. Because activity is set to null at the end,
     * a second call only does the timer step.
     */
    public static void release(AfterReadingDialog dialogHandler) {
        if (dialogHandler.countDownTimer != null) {
            dialogHandler.countDownTimer.cancel();
            dialogHandler.countDownTimer = null;
        }
        if (dialogHandler.activity != null) {
            CouponPreferences prefs = CouponPreferences.getInstance();
            prefs.clear();
            prefs.save();
            // Any launch source other than FROM_STORE finishes the activity; a store launch
            // finishes only when guidanceShown is set and otherwise opens the after-reading page.
            boolean showedGuidance = (LaunchSource.FROM_STORE != dialogHandler.book.launchSource) || dialogHandler.guidanceShown;
            if (showedGuidance) {
                if (dialogHandler.activity instanceof ViewerBaseActivity) {
                    ((ViewerBaseActivity) dialogHandler.activity).setViewerEnd(true);
                }
                dialogHandler.activity.finish();
            } else {
                if (dialogHandler.activity instanceof ViewerBaseActivity) {
                    ((ViewerBaseActivity) dialogHandler.activity).getAfterReadingGuidanceManager().openAfterReadingPage();
                }
            }
            dialogHandler.guidanceShown = false;
            dialogHandler.activity = null;
        }
    }

    /**
     * True for coupon_dialog_layout2 or coupon_dialog_tablet; the constructor assigns only layout3
     * or tablet, so this matches the full-tablet check unless layoutRes is changed later.
     */
    public final boolean isTablet() {
        int i = this.layoutRes;
        return R.layout.coupon_dialog_layout2 == i || R.layout.coupon_dialog_tablet == i;
    }

    /**
     * Reads the top status bar inset from the decor view's root insets, using the typed inset API
     * on SDK 30 and up and the older system-window inset below that.
     */
    public final int getStatusBarHeight() {
        int statusBarHeight = 0;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
                statusBarHeight = statusBarInsets.top;
            } else {
                statusBarHeight = insets.getSystemWindowInsetTop();
            }
        }
        // Zero covers both missing insets (root insets are null while the decor view is detached)
        // and a real zero inset; in either case the DeviceUtil value is used.
        if (statusBarHeight == 0) {
            return DeviceUtil.getStatusBarHeight(activity);
        }
        return statusBarHeight;
    }

    /**
     * Repositions the dialog and does nothing when none is showing. On phones the window fills the
     * screen and, when centered, moves up by offsetY. On tablets the square window is placed so
     * that the shift is measured from its centered top.
     */
    public final void updateLayout(int offsetY, boolean centered) {
        Logger2.debug();
        if (isShowing()) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (!isTablet()) {
                params.width = -1;
                params.height = -1;
                params.gravity = 49;
                params.y = centered ? -offsetY : 0;
            } else {
                DialogSize dialogSize = getDialogSize();
                params.width = dialogSize.width;
                params.height = dialogSize.height;
                int screenHeight = DeviceUtil.getScreenSize(false, activity).height;
                if (centered) {
                    // Example: a screen height of 1600 and a 972px dialog give a centered top of
                    // (1600 - 972) / 2 = 314; with offsetY 500 the offset is 186, so y becomes
                    // -186.
                    int centerOffset = offsetY - ((screenHeight - params.height) / 2);
                    params.gravity = 49;
                    params.y = -centerOffset;
                } else {
                    params.gravity = 17;
                    // In landscape the dialog is pushed down by the status bar height; in portrait
                    // it stays centered.
                    params.y = dialogSize.landscape ? getStatusBarHeight() : 0;
                }
            }
            dialog.getWindow().setAttributes(params);
            LinearLayout layout = dialog.findViewById(R.id.cpnDlgLayoutID);
            layout.invalidate();
        }
        Logger2.debug();
    }

    /**
     * Sizes the tablet dialog window to the square from getDialogSize(); show() calls it after
     * setContentView.
     */
    public final void applyWindowSize() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DialogSize dialogSize = getDialogSize();
        params.width = dialogSize.width;
        params.height = dialogSize.height;
        if (!this.fullLayout) {
            params.gravity = 17;
            if (dialogSize.landscape) {
                // When this viewer setting is on, no status bar offset is applied in landscape.
                if (ViewerSettings.readBooleanSetting(activity)) {
                    params.y = 0;
                } else {
                    params.y = getStatusBarHeight();
                }
            } else {
                params.y = 0;
            }
        }
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Sets up the phone window: it spans the screen with a transparent background, and the top
     * spacer view sets where the content begins. Any failure, such as a missing spacer view, is
     * logged, and the window keeps whatever was applied before it.
     */
    public final void setupWindow() {
        try {
            ScreenSize screenSize = DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(activity), activity);
            float width = screenSize.width;
            float height = screenSize.height;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = -1;
            params.height = -1;
            params.y = 0;
            params.gravity = 49;
            dialog.getWindow().setAttributes(params);
            Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(transparent);
            // Example: a 1080x1920 portrait screen gives a 384px spacer (20%), and a 1920x1080
            // landscape screen a 324px spacer (30%).
            if (width > height) {
                int h = (int) ((height * 0.3));
                LinearLayout layout = dialog.findViewById(R.id.dialogTopSpace);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            } else {
                int h = (int) ((height * 0.2));
                LinearLayout layout = dialog.findViewById(R.id.dialogTopSpace);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    // Square dialog sized to 90% of the shorter screen side
    public final DialogSize getDialogSize() {
        boolean isLandscape = false;
        float width = 0.0f;
        float height = 0.0f;
        try {
            ScreenSize screenSize = DeviceUtil.getScreenSize(false, activity);
            width = screenSize.width;
            float screenHeight = screenSize.height;
            // A square screen counts as landscape.
            if (width >= screenHeight) {
                isLandscape = true;
            }
            double base = width < screenHeight ? screenHeight : width;
            double ratio = width < screenHeight ? width / screenHeight : screenHeight / width;
            // Example: 1080x1920 gives a ratio of 0.5625 and a base of 1920, so 0.5625 * 0.9 *
            // 1920 = 972 for both sides.
            float scaled = (float) (ratio * 0.9 * base);
            height = scaled;
            width = scaled;
        } catch (Exception e) {
            // On failure the height is 0 and the size is reported as portrait.
            Logger2.error(e);
            isLandscape = false;
            height = 0.0f;
        }
        return new DialogSize((int) width, (int) height, isLandscape);
    }

    /**
     * Formats a duration as HH:MM:SS into the timer text; the sub-second remainder is dropped, and
     * hours above 99 print with more digits.
     */
    public final void showCountdown(long milliseconds) {
        long hours = (milliseconds / 3600000L);
        milliseconds -= hours * 3600000L;
        long minutes = (milliseconds / 60000L);
        milliseconds -= minutes * 60000L;
        long seconds = (milliseconds / 1000L);
        // Example: 9,000,500 ms gives 2 hours, then 30 minutes from the 1,800,500 left, then 0
        // seconds from the 500 left, so "02:30:00".
        String display = String.format("%02d", hours) + ":" +
                String.format("%02d", minutes) + ":" +
                String.format("%02d", seconds);
        CouponTextView timeText = dialog.findViewById(R.id.cpnTimerTextID);
        timeText.setText(display);
    }

    /**
     * State 0 restores buttonLabel and enables the button; 1 shows R.string.B10 grayed and not
     * clickable; 2 shows R.string.B10 enabled. State 3 marks the coupon used and disables both the
     * button and its outer area, keeping the current text. Other values, or a missing dialog,
     * change nothing.
     */
    public final void setButtonState(int flowState) {
        if (true != couponUsed) {
            if (dialog != null) {
                Button button = dialog.findViewById(R.id.cpnGetUseButton);
                LinearLayout outer = dialog.findViewById(R.id.cpnBtnOuterLayoutID);
                switch (flowState) {
                    case 0:
                        button.setText(buttonLabel);
                        button.setBackgroundColor(activity.getColor(R.color.dark1));
                        button.setClickable(true);
                        break;
                    case 1:
                        button.setText(R.string.B10);
                        button.setBackgroundColor(activity.getColor(R.color.gray3));
                        button.setClickable(false);
                        break;
                    case 2:
                        button.setText(R.string.B10);
                        button.setBackgroundColor(activity.getColor(R.color.dark1));
                        button.setClickable(true);
                        break;
                    case 3:
                        // Setting this flag makes state 3 final, because the guard above then
                        // rejects every later call.
                        couponUsed = true;
                        button.setBackgroundColor(activity.getColor(R.color.gray3));
                        button.setClickable(false);
                        outer.setClickable(false);
                        break;
                }
            }
        }
    }

    /**
     * Calling this while a dialog is held replaces that dialog instead of adding a second one.
     */
    public final void show() {
        Logger2.debug();
        if (dialog != null) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The dismiss listener is removed before dismissing, so replacing the dialog doesn't
            // run dismissListener.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        } else {
            Logger2.debug();
            // Layout listeners are added only when no dialog is held, so rebuilding an existing
            // dialog doesn't stack more of them on the activity's views.
            ViewGroup container = activity.findViewById(android.R.id.content);
            View contentView = container.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, contentView));
                Logger2.debug();
            }
            if (activity != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new DecorLayoutListener(this, 0));
            }
        }
        // At this point dialog is null; it becomes non-null again only if canShow builds one, and
        // every later fill step checks for that.
        if (canShow) {
            dialog = new Dialog(activity, R.style.Theme_Transparent);
            // The no-title feature is requested before setContentView, because the platform
            // requires window features to be requested first.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (!isTablet()) {
                // Phones draw edge to edge: the window lays out under a transparent status bar
                // with dark status icons and extends into short-edge cutouts. The root layout's
                // inset listener, set below, receives the system insets.
                WindowCompat.setDecorFitsSystemWindows(dialog.getWindow(), false);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                Window window = dialog.getWindow();
                View view = dialog.getWindow().getDecorView();
                new WindowInsetsControllerCompat(window, view).setAppearanceLightStatusBars(true);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(params);
            }
            // The same viewer setting also removes the landscape status bar offset in
            // applyWindowSize and is passed to getScreenSize in setupWindow.
            if (ViewerSettings.readBooleanSetting(activity)) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(7938);
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            LinearLayout rootLayout = (LinearLayout) inflater.inflate(layoutRes, null);
            // The layout's own padding is captured so the insets listener is built with it as its
            // base rect.
            int left = rootLayout.getPaddingLeft();
            int top = rootLayout.getPaddingTop();
            int right = rootLayout.getPaddingRight();
            int bottom = rootLayout.getPaddingBottom();
            if (!isTablet()) {
                InsetsPaddingListener listener = new InsetsPaddingListener(new Rect(left, top, right, bottom), true, true, true, true);
                ViewCompat.setOnApplyWindowInsetsListener(rootLayout, listener);
            }
            RelativeLayout contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.cpnCntRelLayoutID);
            // The book thumbnail is inflated in a separate frame and added to the content area
            // before setContentView.
            int frameLayoutRes = isTablet() ? R.layout.coupon_frame_tablet : R.layout.coupon_frame2;
            LayoutInflater frameInflater = activity.getLayoutInflater();
            FrameLayout frameContainer = (FrameLayout) frameInflater.inflate(frameLayoutRes, null);
            ThumbnailView thumbnailView = frameContainer.findViewById(R.id.thumImageViewID);
            String imageUrl = book.getImageURL();
            Logger2.debug();
            thumbnailView.setKind(ThumbnailView.THUMBNAIL_KIND.THUMB_FRAME_NONE);
            ThumbnailLoader.getInstance().setThumbnail(thumbnailView, imageUrl, false);
            contentLayout.addView(frameContainer);
            dialog.setContentView(rootLayout);
            if (isTablet()) {
                applyWindowSize();
                Drawable transparent = new ColorDrawable(activity.getColor(R.color.transparent_white));
                dialog.getWindow().setBackgroundDrawable(transparent);
                // Tablets can be dismissed by touching outside the dialog; phones get an explicit
                // close button instead.
                dialog.setCanceledOnTouchOutside(true);
            } else {
                setupWindow();
                Button closeButton = dialog.findViewById(R.id.closeButton);
                closeButton.setOnClickListener(closeListener);
            }
            // The coupon area and the button share buttonListener, so a tap on either is handled
            // the same way.
            LinearLayout couponSection = dialog.findViewById(R.id.cpnBtnOuterLayoutID);
            couponSection.setOnClickListener(buttonListener);
            Button useButton = dialog.findViewById(R.id.cpnGetUseButton);
            useButton.setOnClickListener(buttonListener);
            GuidancePagerAdapter adapter = new GuidancePagerAdapter();
            adapter.inflater = null;
            adapter.owner = this;
            // With count 1 the pager only instantiates position 0, the comment page. The inflater
            // must be set before setAdapter because instantiateItem uses it.
            adapter.count = 1;
            adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pager = dialog.findViewById(R.id.typePager);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(null);
            dialog.setOnDismissListener(dismissListener);
        }
        CouponPreferences prefs = CouponPreferences.getInstance();
        prefs.load();
        Logger2.debug();
        // Fills the texts from the freshly loaded coupon preferences and sets up the countdown.
        if (dialog != null) {
            CouponPreferences state = CouponPreferences.getInstance();
            state.load();
            guidanceId = state.offerId;
            couponName = state.offerName;
            TextView titleText = dialog.findViewById(R.id.cpnBookNameID);
            String title = book.getTitle();
            int maxLength = 13;
            // Titles longer than 13 characters are cut to 13 plus an ellipsis, so a 20-character
            // title shows as 14 characters.
            if (title.length() > maxLength) {
                title = title.substring(0, maxLength) + "\u2026";
            }
            titleText.setText(title);
            TextView orderText = dialog.findViewById(R.id.cpnOrderTextID);
            // A positive display order takes priority; otherwise the volume number is shown, and
            // the field is left empty when neither is set.
            if (book.getDispOrder() > 0) {
                orderText.setText(Integer.toString(book.getDispOrder()));
            } else {
                String volNum = book.getVolNo();
                if (volNum != null && !"".equals(volNum)) {
                    // A volume number that isn't numeric is shown as given. When parsing
                    // succeeds, leading zeros are dropped, for example "007" becomes "7".
                    try {
                        orderText.setText(Integer.toString(Integer.parseInt(volNum)));
                    } catch (NumberFormatException e) {
                        orderText.setText(volNum);
                    }
                } else {
                    orderText.setText("");
                }
            }
            int price = state.price;
            TextView priceText = dialog.findViewById(R.id.cpnRelVolPriceID);
            String priceLabel = activity.getString(R.string.B32) + price + activity.getString(R.string.B33);
            priceText.setText(priceLabel);
            String offerName = state.offerName;
            TextView nameText = dialog.findViewById(R.id.cpnCouponMenuTitleID);
            nameText.setText(offerName);
            int value = state.offerValue;
            TextView discountText = dialog.findViewById(R.id.cpnCouponText3ID);
            // Unit 1 gives a percentage, so a value of 20 shows "20% OFF"; any other unit is
            // formatted with a yen prefix and an " OFF" suffix.
            String discountLabel = state.offerUnit == 1 ? value + "% OFF" : PreferenceEditor.formatWithAffixes(value, "\u00a5", " OFF");
            discountText.setText(discountLabel);
            Button button = dialog.findViewById(R.id.cpnGetUseButton);
            String label = state.uiLabel;
            // Saved before any override so that setButtonState(0) can bring the label back.
            buttonLabel = label;
            if (inputMode != 0) {
                label = activity.getString(R.string.B10);
                EditText input = dialog.findViewById(R.id.cpnSearchTextID);
                String inputValue = (input != null ? input.getText().toString() : "");
                // The field is looked up in the dialog; when the edit page isn't present it counts
                // as empty, which gives state 1.
                if (inputValue == null || "".equals(inputValue)) {
                    setButtonState(1);
                } else {
                    setButtonState(2);
                }
            }
            button.setText(label);
            String startDate = state.couponModeStartDate;
            String endDate = state.offerEnd;
            Logger2.debug();
            // The elapsed time since the start date drives the 72-hour window, and the negated
            // elapsed value for the end date gives the time left until the end.
            long startElapsed = BookApi.getInstance().getElapsedMillis(startDate);
            // Countdown is limited to 72 hours after the start date and to the time left until the end date
            long timeLeft = 259200000L;
            if (259200000L > startElapsed) {
                long remaining = 259200000L - startElapsed;
                // This is false only when startElapsed is negative, and then the full 72 hours is
                // kept.
                if (remaining <= 259200000L) {
                    timeLeft = remaining;
                }
                long timeUntilEnd = -BookApi.getElapsedMillis(endDate);
                // An end date already reached shows 00:00:00 and locks the button in state 3, with
                // no timer started.
                if (timeUntilEnd <= 0) {
                    showCountdown(0);
                    setButtonState(3);
                } else {
                    // Example: 10 hours after the start, 62 hours remain (223,200,000 ms); if the
                    // end is 5 hours away (18,000,000 ms), the timer runs for 5 hours.
                    if (timeLeft > timeUntilEnd) {
                        timeLeft = timeUntilEnd;
                    }
                    showCountdown(timeLeft);
                    countDownTimer = new CouponCountDownTimer(this, timeLeft).start();
                }
            } else {
                // When 72 hours or more have passed since the start, the display is also zero and
                // the button is locked.
                showCountdown(0);
                setButtonState(3);
            }
            Logger2.debug();
        }
        // The dialog is shown only when one was built and isn't already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            Logger2.debug();
        }
        Logger2.debug();
    }

    public final boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }
}
