/*
 * Shared viewer constants: text and background colours for five themes, a lookup from a text
 * colour to a background colour, volume multipliers, fixed ids for an exception dialog, the names
 * of a separate app's package and activity, and codes for the action applied to selected text.
 * Everything is static and final, and only getBgColor does any work.
 */
package jp.co.welrirel.android.xmdfBook.data;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Viewerの共通変数
 *
 */
public class ViewerData {

    public static final int COLOR_BLUE = Color.BLUE;
    public static final int COLOR_RED = Color.RED;
    public static final int COLOR_GREEN = Color.GREEN;

    public static final int COLOR_YELLOW = Color.YELLOW;
    public static final int COLOR_NORMAL = Color.BLACK;
    public static final int COLOR_NORMAL_BG = Color.WHITE;

    /**
     * Opaque ARGB colours kept private, so they are reachable only through the theme constants and
     * the colour map below.
     */
    private static final int COLOR_CREAM = 0xFFFFFAE0;
    private static final int COLOR_SEPIA = 0xFFF1E6D0;
    private static final int COLOR_OPARIN_GREEN = 0xFFCCFFCC;
    private static final int COLOR_PALE_GREEN = 0xFFDAE2CC;

    public static final int COLOR_THEME1_BG = Color.WHITE;
    public static final int COLOR_THEME2_BG = Color.BLACK;
    public static final int COLOR_THEME3_BG = COLOR_SEPIA;
    public static final int COLOR_THEME4_BG = COLOR_CREAM;
    public static final int COLOR_THEME5_BG = COLOR_PALE_GREEN;

    public static final int COLOR_THEME1_TXT = Color.BLACK;
    public static final int COLOR_THEME2_TXT = Color.WHITE;
    public static final int COLOR_THEME3_TXT = Color.BLACK;
    public static final int COLOR_THEME4_TXT = Color.BLACK;
    public static final int COLOR_THEME5_TXT = Color.BLACK;


    /** 文字色から背景色への対応表 */
    private static final HashMap<Integer, Integer> COLOR_MAP = new HashMap<Integer, Integer>() {
        private static final long serialVersionUID = 0L;
        {
            // Black text pairs with the white theme-1 background, red also pairs with white, and
            // green pairs with the private pale green.
            put(COLOR_NORMAL, COLOR_THEME1_BG);
            put(COLOR_RED, COLOR_NORMAL_BG);
            put(COLOR_GREEN, COLOR_OPARIN_GREEN);
        }
    };

    /**
     * Returns the background paired with a text colour, or null when the colour has no entry; for
     * example Color.RED gives white but Color.BLUE gives null, so callers must check before
     * unboxing.
     */
    public static Integer getBgColor(int key) {
        return COLOR_MAP.get(key);
    }


    /** ボリュームのレベル  */
    /** ボリュームMuteレベル */
    public static final boolean VOLUME_MUTE = true;
    /**
     * Multipliers relative to normal volume 1.0, from a quarter up to five times.
     */
    public static final float VOLUME_SAMLLEST = (float) 0.25;
    public static final float VOLUME_SAMLL = (float) 0.5;
    public static final float VOLUME_NORMAL = (float) 1;
    public static final float VOLUME_LARGE = (float) 2;
    public static final float VOLUME_LARGEST = (float) 5;

    public static final int EXCEPTIOPN_DIALOG_MESSAGE_ID = 2131821444;

    public static final int EXCEPTIOPN_DIALOG_BUTTON_ID = 2131821181;

    /**
     * The activity class name lies inside this package.
     */
    public static final String CONTENTS_MANAGER_PACKAGE_NAME = "jp.co.welrirel.android.cm";
    public static final String CONTENTS_MANAGER_MAIN_CLASS_NAME = "jp.co.welrirel.android.cm.main.view.ContentManagerActivity";

    /** 文字選択時の機能種別 */
    public static final int CHARSEL_FUNC_COPY   = 0x00;
    /**
     * Together with the copy code above, these give the distinct values 0, 1 and 2.
     */
    public static final int CHARSEL_FUNC_SEARCH = 0x01;
    public static final int CHARSEL_FUNC_MARK   = 0x02;

}
