/*
 * Builds and runs the viewer settings panel. The constructor picks one of four layouts from the
 * device type and font family. It wires each setting row to a spinner or button preselected from
 * stored viewer preferences, then wraps the result in a centred ScrollView. Other code then
 * attaches listeners through the set...Listener methods, and updateFontSizeButtons moves the
 * font-size indicator while keeping the plus and minus buttons consistent with its position.
 * onDraw greys out the direction and bookmark spinners when the current book disallows them, and
 * onTouchEvent re-applies full screen when that setting is on.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import app.ui.listeners.ViewerController;
import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.FontFamily;
import app.display.Logger2;
import app.feature.FontSizeChanger;
import jp.telbevo.reader.R;
import jp.telbevo.reader.viewer.config.parts.Indicator;
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import app.model.ColorTone;
import app.model.FontSize;
import app.model.Orientation;
import app.model.PageEdgeState;
import app.model.PageTurnEffect;
import app.model.SwitchState;
import app.model.TouchOperation;
import app.prefs.FontSkipPreferences;
import app.prefs.ViewerSettings;
import app.afterreading.ViewerBook;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

public final class ViewerSettingsView extends BaseViewerLayout {
    /**
     * Read once from the book configuration; onDraw combines it with epubAef to decide whether the
     * direction spinner is disabled.
     */
    public final boolean directionAvailable;
    public FontSizeChanger mFontSizeChanger;
    /**
     * Font-size indicator; its selected position is the font-size index that updateFontSizeButtons
     * moves.
     */
    public final Indicator mPageListView;
    public final int enabledTextColor = -16777216;
    public boolean isSettingViewDraw = false;
    /**
     * Candidate margin button ids, indexed by the stored margin index. Tablets register slots 0,
     * 1, 3 and 4 as clickable, and other devices register slots 1, 2 and 3.
     */
    public final int[] marginButtonId = {R.id.setting_margin_xx_large_button, R.id.setting_margin_normal_button, R.id.setting_margin_small_button, R.id.setting_margin_xxx_large_button, R.id.setting_margin_xx_small_button};
    public final ArrayList<ImageButton> marginButtons = new ArrayList<>();
    public final boolean epubAef;
    public final Spinner fullScreenSpinner;
    public final Button fontSizeMinusButton;
    public final Button fontSizePlusButton;
    /**
     * Length of a string array resource; the setFontSizePlusEventListener method uses it as the
     * upper bound for the font-size position.
     */
    public final int fontSizeCount;
    public ImageButton selectedMarginButton;
    public final Spinner colorThemeSpinner;
    public final Spinner directionSpinner;
    /**
     * Not final because it is only assigned when the font family is ALL; on the other layouts it
     * stays null.
     */
    public Spinner fontKindSpinner;
    public final Spinner bookmarkSpinner;
    public final Spinner tapSettingSpinner;
    public final Spinner pageEffectSpinner;
    public final Spinner volumeControlSpinner;

    public ViewerSettingsView(Activity activity) {
        super(activity);
        this.directionAvailable = AbstractXmdfActivity.getmXmdfUiBase().getBookConfig().directionAvailable;
        this.epubAef = AbstractXmdfActivity.getmXmdfUiBase().isEpubAef();
        int order = this.activity.getResources().getStringArray(2130903072).length;
        this.fontSizeCount = order;
        boolean isFontKindSet = FontFamily.ALL == DeviceUtil.getFontFamily();
        DeviceType deviceType = DeviceUtil.getDeviceType();
        // Chooses a tablet layout or a layout for any other device type, each with or without the
        // font-kind row. For example, a full tablet with font family ALL uses boot_setting_tablet,
        // and any other device without it uses no_set_setting.
        int viewLayoutId = deviceType == DeviceType.DEVICE_TABLET_FULL ? isFontKindSet ? R.layout.boot_setting_tablet : R.layout.no_set_setting_tablet : isFontKindSet ? R.layout.setting : R.layout.no_set_setting;
        LinearLayout outer = (LinearLayout) this.activity.getLayoutInflater().inflate(viewLayoutId, null);
        if (isFontKindSet) {
            this.fontKindSpinner = createSpinner(activity, outer, R.id.font_kind_list, R.array.font_kind, getCurrentFontKind());
        }
        this.bookmarkSpinner = createSpinner(activity, outer, R.id.bookmark_list, R.array.bookmark_page, getCurrentBookmark());
        this.fontSizeMinusButton = (Button) outer.findViewById(R.id.font_size_minus_button);
        this.fontSizePlusButton = (Button) outer.findViewById(R.id.font_size_plus_button);
        Indicator indicator = (Indicator) outer.findViewById(R.id.page_view);
        this.mPageListView = indicator;
        indicator.setOnMovedListener(new ThumbnailLayoutUpdater(this));
        // getCurrentFont returns the stored font size's ordinal minus one, so the indicator starts
        // on that size.
        this.mPageListView.selectPosition(getCurrentFont());
        if (deviceType == DeviceType.DEVICE_TABLET_FULL) {
            ArrayList<ImageButton> arrayList = this.marginButtons;
            arrayList.add((ImageButton) outer.findViewById(this.marginButtonId[0]));
            ArrayList<ImageButton> arrayList2 = this.marginButtons;
            arrayList2.add((ImageButton) outer.findViewById(this.marginButtonId[1]));
            ArrayList<ImageButton> arrayList3 = this.marginButtons;
            arrayList3.add((ImageButton) outer.findViewById(this.marginButtonId[3]));
            ArrayList<ImageButton> arrayList4 = this.marginButtons;
            arrayList4.add((ImageButton) outer.findViewById(this.marginButtonId[4]));
        } else {
            ArrayList<ImageButton> arrayList5 = this.marginButtons;
            arrayList5.add((ImageButton) outer.findViewById(this.marginButtonId[1]));
            ArrayList<ImageButton> arrayList6 = this.marginButtons;
            arrayList6.add((ImageButton) outer.findViewById(this.marginButtonId[2]));
            ArrayList<ImageButton> arrayList7 = this.marginButtons;
            arrayList7.add((ImageButton) outer.findViewById(this.marginButtonId[3]));
        }
        int readMarginIndex = ViewerSettings.readMarginIndex(this.activity);
        // The selected button is looked up in the whole inflated layout by the stored index rather
        // than taken from marginButtons; e.g. a stored index of 1 marks
        // setting_margin_normal_button.
        this.selectedMarginButton = (ImageButton) outer.findViewById(this.marginButtonId[readMarginIndex]);
        this.selectedMarginButton.setSelected(true);
        this.colorThemeSpinner = createSpinner(activity, outer, R.id.color_theme_list, R.array.color_theme, getCurrentColorTheme());
        this.volumeControlSpinner = createSpinner(activity, outer, R.id.volume_button_control_list, R.array.volume_control_pages, getCurrentVolumeControl());
        this.pageEffectSpinner = createSpinner(activity, outer, R.id.page_effect_list, R.array.page_effect, getCurrentPageEffect());
        this.tapSettingSpinner = createSpinner(activity, outer, R.id.tap_setting_list, R.array.tap_setting, getCurrentTap());
        this.directionSpinner = createSpinner(activity, outer, R.id.scroll_horizontally_list, R.array.scroll_horizontally, getCurrentDirection());
        // The spinner position is the ordinal of ON or OFF, so the on_off labels have to be in
        // SwitchState's constant order.
        SwitchState state = ViewerSettings.readBooleanSetting(this.activity) ? SwitchState.ON : SwitchState.OFF;
        Spinner createSpinner = createSpinner(activity, outer, R.id.full_screen_display_list, R.array.on_off, state.ordinal());
        this.fullScreenSpinner = createSpinner;
        // A ViewGroup skips onDraw by default; clearing this flag lets the onDraw below run and
        // grey out unavailable spinners.
        setWillNotDraw(false);
        // The inflated layout goes inside a ScrollView sized to its content (-2 is WRAP_CONTENT),
        // and that ScrollView is centred in this view (gravity 17 is Gravity.CENTER).
        ScrollView scrollView = new ScrollView(activity);
        FrameLayout.LayoutParams insideParam = new FrameLayout.LayoutParams(-2, -2);
        scrollView.addView(outer, insideParam);
        FrameLayout.LayoutParams outsideParam = new FrameLayout.LayoutParams(-2, -2);
        outsideParam.gravity = 17;
        addView(scrollView, outsideParam);
    }

    /**
     * Fills the spinner found by viewId with the labels of the lableId string array, using
     * spinner_title for the closed view and spinner_list_item for the drop-down, and then selects
     * startSelection. The start position is an index into those labels, so each getCurrent helper
     * has to return a value inside the array.
     */
    public final Spinner createSpinner(Activity activity, LinearLayout insertView, int viewId, int lableId, int startSelection) {
        Spinner spinner = (Spinner) insertView.findViewById(viewId);
        String[] names = getResources().getStringArray(lableId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_title);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        int length = names.length;
        for (int i = 0; i < length; i++) {
            adapter.add(names[i]);
        }
        spinner.setAdapter(adapter);
        spinner.setSelection(startSelection);
        return spinner;
    }

    // Moves the font size indicator one step and updates the enabled state of the plus/minus buttons.
    public final void updateFontSizeButtons(View view, FontSizeChanger changer) {
        int id = view.getId();
        if (id == R.id.font_size_plus_button) {
            int position = this.mPageListView.selectNext();
            if (position > -1) {
                this.mFontSizeChanger = changer;
            }
            // A result of -1 neither stores the changer nor keeps plus enabled. Plus is also
            // disabled on reaching the last position, count - 1; e.g. with count 5, a move to 4
            // disables it. Minus is re-enabled whatever the result.
            if (position == -1 || position >= this.mPageListView.count - 1) {
                this.fontSizePlusButton.setEnabled(false);
                this.fontSizePlusButton.setTextColor(-12303292);
            }
            this.fontSizeMinusButton.setEnabled(true);
            this.fontSizeMinusButton.setTextColor(this.enabledTextColor);
            return;
        }
        if (id == R.id.font_size_minus_button) {
            int position = this.mPageListView.selectPrevious();
            if (position > -1) {
                this.mFontSizeChanger = changer;
            }
            // Minus is disabled on reaching position 0 or on a result of -1, and plus is
            // re-enabled whatever the result.
            if (position <= 0) {
                this.fontSizeMinusButton.setEnabled(false);
                this.fontSizeMinusButton.setTextColor(-12303292);
            }
            this.fontSizePlusButton.setEnabled(true);
            this.fontSizePlusButton.setTextColor(this.enabledTextColor);
        }
    }

    /**
     * Returns spinner position 0 when the SETTING_FONTNAME value in the font-skip preferences
     * equals the trimmed font-name string from the resources bundle, and 1 for any other stored
     * value.
     */
    private int getCurrentFontKind() {
        FontSkipPreferences.loadFontSkip();
        String fontSkipSettingName = PreferenceManager2.getInstance().getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
        ResourceBundle res = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        String str = res.getString("TUKUSHI_MINCHO_FONTNAME");
        if (str.trim().equals(fontSkipSettingName)) {
            return 0;
        }
        return 1;
    }

    /**
     * Maps the stored FontSize name to an indicator position as ordinal minus one, so the enum's
     * first constant maps to -1; e.g. ordinal 3 gives position 2. A stored name that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    private int getCurrentFont() {
        String current = PreferenceManager2.getInstance().getString2(this.activity.getString(2131821235), "", PreferenceKey.VIEWER_PREFERENCE);
        FontSize fontSize = FontSize.valueOf(current);
        return fontSize.ordinal() - 1;
    }

    /**
     * FIRST_PAGE maps to position 0, LAST_PAGE to 1, and every other PageEdgeState to 2.
     */
    private int getCurrentBookmark() {
        String current = PreferenceManager2.getInstance().getString2(this.activity.getString(2131821225), "", PreferenceKey.VIEWER_PREFERENCE);
        PageEdgeState edge = PageEdgeState.valueOf(current);
        switch (edge) {
            case FIRST_PAGE:
                return 0;
            case LAST_PAGE:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The position equals the ColorTone ordinal, so the color_theme labels follow the enum's
     * order.
     */
    private int getCurrentColorTheme() {
        String current = PreferenceManager2.getInstance().getString2(this.activity.getString(2131820732), "", PreferenceKey.VIEWER_PREFERENCE);
        ColorTone color = ColorTone.valueOf(current);
        return color.ordinal();
    }

    /**
     * The value is taken directly from the columnCount field of the ViewerSettings singleton, not
     * from preferences.
     */
    private int getCurrentVolumeControl() {
        return ViewerSettings.INSTANCE.columnCount;
    }

    /**
     * The order runs opposite to the two named constants: NONE is position 2, SLIDE is 1 and any
     * other PageTurnEffect is 0.
     */
    private int getCurrentPageEffect() {
        String current = PreferenceManager2.getInstance().getString2(this.activity.getString(2131820666), "", PreferenceKey.VIEWER_PREFERENCE);
        PageTurnEffect effect = PageTurnEffect.valueOf(current);
        switch (effect) {
            case NONE:
                return 2;
            case SLIDE:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * As in getCurrentFont, the position is the TouchOperation ordinal minus one.
     */
    private int getCurrentTap() {
        String current = PreferenceManager2.getInstance().getString2(this.activity.getString(2131820677), "", PreferenceKey.VIEWER_PREFERENCE);
        TouchOperation tap = TouchOperation.valueOf(current);
        return tap.ordinal() - 1;
    }

    /**
     * The position is the Orientation ordinal minus one; e.g. the enum's second constant selects
     * position 0.
     */
    private int getCurrentDirection() {
        String operation = PreferenceManager2.getInstance().getString2(this.activity.getString(2131821228), "", PreferenceKey.VIEWER_PREFERENCE);
        Orientation direction = Orientation.valueOf(operation);
        return direction.ordinal() - 1;
    }

    /**
     * Attaches the same listener to each button in marginButtons, the set the constructor chose by
     * device type.
     */
    public void setMarginEventListener(View.OnClickListener listener) {
        Iterator<ImageButton> it = this.marginButtons.iterator();
        while (it.hasNext()) {
            ImageButton imageButton = it.next();
            imageButton.setOnClickListener(listener);
        }
    }

    /**
     * Besides attaching the listener, this sets the starting enabled state: minus is disabled when
     * the stored font position is 0 or below.
     */
    public void setFontSizeMinusEventListener(View.OnClickListener listener) {
        this.fontSizeMinusButton.setOnClickListener(listener);
        int currentNum = getCurrentFont();
        if (currentNum <= 0) {
            this.fontSizeMinusButton.setEnabled(false);
            this.fontSizeMinusButton.setTextColor(-12303292);
        } else {
            this.fontSizeMinusButton.setEnabled(true);
            this.fontSizeMinusButton.setTextColor(this.enabledTextColor);
        }
    }

    public void setFontSizePlusEventListener(View.OnClickListener listener) {
        this.fontSizePlusButton.setOnClickListener(listener);
        // Plus is disabled when the stored position is at or past fontSizeCount - 1; e.g. with 6
        // sizes, position 5 disables it.
        int currentNum = getCurrentFont();
        int maxFontSize = this.fontSizeCount;
        if (currentNum >= maxFontSize - 1) {
            this.fontSizePlusButton.setEnabled(false);
            this.fontSizePlusButton.setTextColor(-12303292);
        } else {
            this.fontSizePlusButton.setEnabled(true);
            this.fontSizePlusButton.setTextColor(this.enabledTextColor);
        }
    }

    public void setFontKindListListener(AdapterView.OnItemSelectedListener listener) {
        // fontKindSpinner is only created when the font family is ALL.
        this.fontKindSpinner.setOnItemSelectedListener(listener);
    }

    public void setBookmarkListListener(AdapterView.OnItemSelectedListener listener) {
        this.bookmarkSpinner.setOnItemSelectedListener(listener);
    }

    public void setColorThemeListListener(AdapterView.OnItemSelectedListener listener) {
        this.colorThemeSpinner.setOnItemSelectedListener(listener);
    }

    public void setVolumeControlListListener(AdapterView.OnItemSelectedListener listener) {
        this.volumeControlSpinner.setOnItemSelectedListener(listener);
    }

    public void setPageEffectListListener(AdapterView.OnItemSelectedListener listener) {
        this.pageEffectSpinner.setOnItemSelectedListener(listener);
    }

    public void setTapListListener(AdapterView.OnItemSelectedListener listener) {
        this.tapSettingSpinner.setOnItemSelectedListener(listener);
    }

    public void setDirectionListListener(AdapterView.OnItemSelectedListener listener) {
        this.directionSpinner.setOnItemSelectedListener(listener);
    }

    public void setSettingFullScreenListener(AdapterView.OnItemSelectedListener listener) {
        this.fullScreenSpinner.setOnItemSelectedListener(listener);
    }

    public boolean getDrawSetView() {
        return this.isSettingViewDraw;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs on every draw, so the disabled state is re-applied each time. Each spinner is
        // greyed through its first child, the view that shows the selected label. If that child
        // does not exist yet, the spinner is left enabled on that draw.
        if (this.activity instanceof AbstractXmdfActivity) {
            // The direction spinner is disabled when epubAef is set or directionAvailable is
            // false.
            if (this.epubAef || !this.directionAvailable) {
                TextView textView = (TextView) this.directionSpinner.getChildAt(0);
                if (textView != null) {
                    textView.setTextColor(-7829368);
                    this.directionSpinner.setEnabled(false);
                }
            }
            // A null controller, book or viewerOptions leaves the bookmark spinner enabled; only
            // an autoCrop value of true disables it.
            ViewerController controller = ((ViewerBaseActivity) this.activity).mController;
            ViewerBook book = controller != null ? controller.content : null;
            if (book != null && book.viewerOptions != null && book.viewerOptions.autoCrop) {
                Logger2.log();
                TextView textView2 = (TextView) this.bookmarkSpinner.getChildAt(0);
                if (textView2 != null) {
                    textView2.setTextColor(-7829368);
                    this.bookmarkSpinner.setEnabled(false);
                }
            }
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        // Each touch on the panel re-reads the full-screen setting. If the setting is on, the
        // activity is asked to enter full screen again; if it is off, nothing is done, and the
        // touch is never consumed here.
        if (this.activity instanceof ViewerBaseActivity) {
            ViewerBaseActivity viewerBase = (ViewerBaseActivity) this.activity;
            boolean isFullScreenSettingOn = ViewerSettings.readBooleanSetting(this.activity);
            if (isFullScreenSettingOn) {
                viewerBase.setFullScreen(true);
            }
        }
        return false;
    }
}
