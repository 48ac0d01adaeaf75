/*
 * Holds the reader's display settings in one shared instance and keeps them in step with the
 * viewer preference stores. The static block fills the instance with built-in defaults, reads the
 * announce flag, then calls loadSettings with the application context. loadSettings picks
 * device-dependent defaults and parses each stored enum name under its resource-string key. It
 * writes the default back when a value is missing or unknown, and adjusts the margin to fit the
 * device. The setters change one field, then write and commit it under the same key loadSettings
 * reads, so the next load sees it.
 */
package app.prefs;

import android.content.Context;

import java.util.Objects;

import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.helper.PreferenceEditor;
import app.model.ColorTone;
import app.model.DisplayMode;
import app.model.FontFamily;
import app.model.FontSize;
import app.model.MarginSize;
import app.model.Orientation;
import app.model.PageEdgeState;
import app.model.PageTurnEffect;
import app.model.TouchOperation;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainApplication;

public final class ViewerSettings {
    /**
     * Built-in fallbacks that loadSettings writes back whenever a stored value can't be parsed.
     */
    public static final FontFamily defaultFont = FontFamily.TUKUSHI_MINCHO;
    public static final ColorTone defaultColorMode = ColorTone.ORIGINAL;
    public static final Orientation defaultWritingDirection = Orientation.VERTICAL;
    public static final TouchOperation defaultScrollMode = TouchOperation.FLICK;
    public static final PageTurnEffect defaultPageTurn = PageTurnEffect.CURL;
    public static final PageTurnEffect defaultSlideTurn = PageTurnEffect.SLIDE;
    public static final PageEdgeState defaultStartPosition = PageEdgeState.FIRST_PAGE;
    /**
     * Created after the default constants above, since static initializers run in text order and
     * the static block copies those constants into this instance.
     */
    public static final ViewerSettings INSTANCE = new ViewerSettings();
    /**
     * No initializer: stays null until loadSettings picks a size from the device type.
     */
    public static FontSize defaultFontSize;
    public FontFamily fontType;
    public FontSize fontSize;
    public ColorTone colorMode;
    public Orientation writingDirection;
    public PageTurnEffect pageTurnEffect;
    public PageTurnEffect pageTurnEffectAlt;
    public DisplayMode pageUnit;
    public TouchOperation scrollMode;
    public PageEdgeState startPosition;
    public boolean enabled;
    /**
     * Not final: loadSettings switches it between standard and wide according to the device type.
     */
    public static MarginSize defaultMargin = MarginSize.MARGIN_STANDARD;
    public MarginSize margin;
    public boolean announceShown;
    /**
     * Zero is both the default and the reset value; setPageLimit stores only values above 18.
     */
    public int pageLimit;
    /**
     * Holds the resource key of the column-count preference once loadSettings has looked it up.
     */
    public String sizeKey;
    /**
     * Parsed from a stored string; falls back to 1 when the stored text isn't a number.
     */
    public int columnCount;

    static {

        // defaultFontSize is still null here; loadSettings, called at the end of this block, sets
        // both it and fontSize.
        INSTANCE.fontSize = defaultFontSize;
        INSTANCE.fontType = defaultFont;
        INSTANCE.colorMode = defaultColorMode;
        INSTANCE.writingDirection = defaultWritingDirection;
        INSTANCE.pageUnit = DisplayMode.PAGE;
        INSTANCE.margin = defaultMargin;
        INSTANCE.scrollMode = defaultScrollMode;
        INSTANCE.pageTurnEffect = defaultPageTurn;
        INSTANCE.pageTurnEffectAlt = defaultSlideTurn;
        INSTANCE.startPosition = defaultStartPosition;
        INSTANCE.enabled = true;
        INSTANCE.announceShown = false;
        INSTANCE.pageLimit = 0;
        INSTANCE.sizeKey = null;
        INSTANCE.columnCount = 1;
        // Replaces the false set just above with the stored flag from the viewer sub-store.
        INSTANCE.announceShown = PreferenceManager2.getInstance().getBoolean("show_viewershelf_announce", false, PreferenceKey.VIEWER_SUB_PREFERNCE);

        // MainApplication.appContext must be set before this class is first used, since
        // loadSettings calls getString on it.
        INSTANCE.loadSettings(MainApplication.appContext);
    }

    public static void resetViewerPrefs() {
        // Commits whatever writes are pending on the viewer store; it clears no value itself.
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        Logger2.debug();
    }

    public static boolean readBooleanSetting(Context context) {
        // Reads the flag under the key text of the timeout_is_restrained string resource,
        // defaulting to false when absent.
        return PreferenceManager2.getInstance().getBoolean(context.getString(R.string.timeout_is_restrained), false, PreferenceKey.VIEWER_PREFERENCE);
    }

    /**
     * Maps the stored margin name to its ordinal minus one, scanning from ordinal 1 so the first
     * constant is never matched. Example: a stored name whose constant has ordinal 3 returns 2,
     * while a missing, unknown or first-constant name returns 0, the same as ordinal 1.
     */
    public static int readMarginIndex(Context context) {
        String str = context.getString(R.string.INI_VIEWER_MARGIN);
        String str2 = PreferenceManager2.getInstance().getString(str, "", PreferenceKey.VIEWER_PREFERENCE);
        for (int i = 1; i < MarginSize.values().length; ++i) {
            MarginSize margin = MarginSize.values()[i];
            if (str2.equals(margin.toString())) {
                return margin.ordinal() - 1;
            }
        }
        return 0;
    }

    public void resetPageCount(Context context) {
        // Clears the in-memory limit as well as the stored one so both agree without a reload.
        this.pageLimit = 0;
        String str = context.getString(R.string.pref_pagelimit);
        PreferenceManager2.getInstance().putInt(str, 0, PreferenceKey.VIEWER_SUB_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_SUB_PREFERNCE);
    }

    public void loadSettings(Context context) {
        // Defaults are chosen first so every fallback below writes the device-specific value: size
        // 9 and wide margin on a full tablet, size 8 and standard margin otherwise.
        boolean isTablet = DeviceUtil.getDeviceType() == DeviceType.DEVICE_TABLET_FULL;

        if (isTablet) {
            defaultFontSize = FontSize.FONT_SIZE_9;
            defaultMargin = MarginSize.MARGIN_WIDE;
        } else {
            defaultFontSize = FontSize.FONT_SIZE_8;
            defaultMargin = MarginSize.MARGIN_STANDARD;
        }

        String str2;
        // Unlike the other settings, the start position sits in an outer try that swallows any
        // exception, leaving startPosition at its previous value.
        try {
            str2 = context.getString(R.string.pref_start_position);
            String str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
            try {
                // A missing key reads as "", which names no enum constant, so valueOf throws
                // IllegalArgumentException and the default is written back and committed; the next
                // load then parses cleanly. The NullPointerException branch covers a null string.
                startPosition = PageEdgeState.valueOf(str);
            } catch (NullPointerException e) {
                Logger2.error(e);
                PreferenceManager2.getInstance().putString(str2, defaultStartPosition.toString(), PreferenceKey.VIEWER_PREFERENCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
                startPosition = defaultStartPosition;
            } catch (IllegalArgumentException e2) {
                PreferenceManager2.getInstance().putString(str2, defaultStartPosition.toString(), PreferenceKey.VIEWER_PREFERENCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
                startPosition = defaultStartPosition;
                Objects.toString(defaultStartPosition);
                Logger2.warn();
            }
        } catch(Exception e) {

        }

        // The same parse-or-repair pattern repeats for each enum setting below, each under its own
        // resource-string key.
        str2 = context.getString(R.string.TAG_FONT_SIZE);
        String str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            this.fontSize = FontSize.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultFontSize.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            fontSize = defaultFontSize;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultFontSize.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            fontSize = defaultFontSize;
            Objects.toString(defaultFontSize);
            Logger2.warn();
        }

        str2 = context.getString(R.string.TAG_FONT_TYPE);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            this.fontType = FontFamily.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultFont.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            fontType = defaultFont;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultFont.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.fontType = defaultFont;
            Objects.toString(defaultFont);
            Logger2.warn();
        }

        str2 = context.getString(R.string.pref_color_mode);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            this.colorMode = ColorTone.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultColorMode.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.colorMode = defaultColorMode;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultColorMode.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.colorMode = defaultColorMode;
            Objects.toString(defaultColorMode);
            Logger2.warn();
        }

        str2 = context.getString(R.string.pref_row_direction);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            this.writingDirection = Orientation.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultWritingDirection.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.writingDirection = defaultWritingDirection;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultWritingDirection.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.writingDirection = defaultWritingDirection;
            Objects.toString(defaultWritingDirection);
            Logger2.warn();
        }

        str2 = context.getString(R.string.pref_pageturn_effect);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            pageTurnEffect = PageTurnEffect.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultPageTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            pageTurnEffect = defaultPageTurn;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultPageTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            pageTurnEffect = defaultPageTurn;
            Objects.toString(defaultPageTurn);
            Logger2.warn();
        }

        // The alternate effect has its own key and its own default, SLIDE, separate from the main
        // page-turn effect, whose default is CURL.
        str2 = context.getString(R.string.pref_slide_effect);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            pageTurnEffectAlt = PageTurnEffect.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultSlideTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            pageTurnEffectAlt = defaultSlideTurn;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultSlideTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            pageTurnEffectAlt = defaultSlideTurn;
            Objects.toString(defaultSlideTurn);
            Logger2.warn();
        }

        str2 = context.getString(R.string.pref_scroll_mode);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);
        try {
            scrollMode = TouchOperation.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultScrollMode.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            scrollMode = defaultScrollMode;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultScrollMode.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            scrollMode = defaultScrollMode;
            Objects.toString(defaultScrollMode);
            Logger2.warn();
        }

        // The enabled flag's fallback comes from the device, not from a constant.
        boolean defaultEnabled = DeviceUtil.isViewerEnabledByDefault();
        str2 = context.getString(R.string.TAG_VIEWER_ENABLED);
        enabled = PreferenceManager2.getInstance().getBoolean(str2, defaultEnabled, PreferenceKey.VIEWER_PREFERENCE);

        str2 = context.getString(R.string.INI_VIEWER_MARGIN);
        str = PreferenceManager2.getInstance().getString(str2, "", PreferenceKey.VIEWER_PREFERENCE);

        // The page-limit key goes in str3 so str2 still holds the margin key that the fallback
        // writes below use.
        String str3 = context.getString(R.string.pref_pagelimit);
        pageLimit = PreferenceManager2.getInstance().getInt(str3, 0, PreferenceKey.VIEWER_SUB_PREFERNCE);
        try {
            margin = MarginSize.valueOf(str);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultMargin.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            margin = defaultMargin;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), str2, defaultMargin.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            margin = defaultMargin;
            Objects.toString(pageUnit);
            Logger2.warn();
        }

        // Adjusts the margin to the device: on a full tablet STANDARD becomes WIDE; elsewhere
        // NARROWEST becomes NARROW and WIDEST becomes WIDE. Example: a phone with WIDEST stored
        // ends with WIDE both in memory and in the store.
        MarginSize margin2 = this.margin;
        if (isTablet) {
            if (margin2 == MarginSize.MARGIN_STANDARD) {
                margin2 = MarginSize.MARGIN_WIDE;
            }
        } else if (margin2 == MarginSize.MARGIN_NARROWEST) {
            margin2 = MarginSize.MARGIN_NARROW;
        } else if (margin2 == MarginSize.MARGIN_WIDEST) {
            margin2 = MarginSize.MARGIN_WIDE;
        }

        // Only a changed margin is written back, through setMargin, which also commits; an
        // unchanged one causes no write.
        if (margin2 != this.margin) {
            this.margin = margin2;
            this.setMargin(context, margin2);
        }

        try {
            // Stored as a string. Integer.valueOf throws NumberFormatException on non-numeric
            // text, and the catch then stores "1" and uses 1. Any failure in this block, including
            // the resource lookup, ends the same way.
            sizeKey = context.getResources().getString(R.string.INI_COLUMN_COUNT);
            columnCount = Integer.valueOf(PreferenceManager2.getInstance().getString(sizeKey, String.valueOf(1), PreferenceKey.VIEWER_PREFERENCE));
        } catch (Exception e) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), sizeKey, String.valueOf(1), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            columnCount = 1;
        }
        Logger2.debug();
        Objects.toString(fontSize);
        Logger2.debug();
        Objects.toString(fontType);
        Logger2.debug();
        Objects.toString(colorMode);
        Logger2.debug();
        Objects.toString(writingDirection);
        Logger2.debug();
        Objects.toString(pageTurnEffect);
        Logger2.debug();
        Objects.toString(margin);
        Logger2.debug();
        Objects.toString(scrollMode);
        Logger2.debug();
    }

    public int loadPageCount(Context context) {
        // Rereads the limit from the viewer sub-store, caches it in pageLimit and returns it; 0
        // when nothing is stored.
        String str2 = context.getString(R.string.pref_pagelimit);
        this.pageLimit = PreferenceManager2.getInstance().getInt(str2, 0, PreferenceKey.VIEWER_SUB_PREFERNCE);
        return this.pageLimit;
    }

    /**
     * Each setter below assigns the field, writes its enum name under the key loadSettings parses,
     * and commits, so the value survives a reload.
     */
    public void setStartPosition(Context context, PageEdgeState pageEdgeState) {
        startPosition = pageEdgeState;
        String str = context.getString(R.string.pref_start_position);
        PreferenceManager2.getInstance().putString(str, startPosition.toString(), PreferenceKey.VIEWER_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        Logger2.debug();
        pageEdgeState.toString();
        Logger2.debug();
    }

    public void setFontType(Context context, FontFamily fontFamily) {
        fontType = fontFamily;
        // TAG_FONT_TYPE, which loadSettings reads, holds the same key as font_type_key.
        String str = context.getString(R.string.font_type_key);
        PreferenceManager2.getInstance().putString(str, fontFamily.toString(), PreferenceKey.VIEWER_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        Logger2.debug();
        fontFamily.toString();
        Logger2.debug();
    }

    public void setMargin(Context context, MarginSize marginSize) {
        // loadSettings calls this when it adjusts the margin for the device, so it can also run
        // during static initialization.
        margin = marginSize;
        String str = context.getString(R.string.INI_VIEWER_MARGIN);
        PreferenceManager2.getInstance().putString(str, margin.toString(), PreferenceKey.VIEWER_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        Logger2.debug();
        marginSize.toString();
        Logger2.debug();
    }

    public void setFontSize(Context context, FontSize fontSize2) {
        fontSize = fontSize2;
        String str = context.getString(R.string.TAG_FONT_SIZE);
        PreferenceManager2.getInstance().putString(str, fontSize2.toString(), PreferenceKey.VIEWER_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        Logger2.debug();
        fontSize2.toString();
        Logger2.debug();
    }

    /**
     * Values of 19 or more are stored and committed; 18 or below resets the limit to 0 in memory
     * and in the store. Example: 19 is kept, 18 becomes 0.
     */
    public void setPageLimit(Context context, int i) {
        Logger2.debug();
        if (i > 18) {
            pageLimit = i;
            String str = context.getString(R.string.pref_pagelimit);
            PreferenceManager2.getInstance().putInt(str, i, PreferenceKey.VIEWER_SUB_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_SUB_PREFERNCE);
        } else {
            resetPageCount(context);
        }
    }

    /**
     * Derives the alternate effect from the main one and persists it under the slide-effect key;
     * the activity only supplies the key string.
     */
    public void setPageTurnEffect(androidx.appcompat.app.AppCompatActivity activity) {
        PageTurnEffect altPageTurn = defaultSlideTurn;
        String pageTurnSwitchKey = activity.getString(R.string.pref_slide_effect);
        // The stored value read here is not used; the result comes from the switch below.
        PreferenceManager2.getInstance().getString(pageTurnSwitchKey, "", PreferenceKey.VIEWER_PREFERENCE);
        PageTurnEffect effect;

        // NONE maps to NONE; every other effect, CURL included, maps to SLIDE.
        switch (pageTurnEffect) {
            case NONE:
                effect = PageTurnEffect.NONE;
                break;
            case SLIDE:
            default:
                effect = PageTurnEffect.SLIDE;
                break;
        }

        String str = effect.toString();
        try {
            // The name comes from a constant, so valueOf round-trips it; the catch branches fall
            // back to the SLIDE default and write it under the same key.
            effect = PageTurnEffect.valueOf(str.toString());
            pageTurnEffectAlt = effect;
            PreferenceManager2.getInstance().putString(pageTurnSwitchKey, pageTurnEffectAlt.toString(), PreferenceKey.VIEWER_PREFERENCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
        } catch (NullPointerException e) {
            Logger2.error(e);
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), pageTurnSwitchKey, altPageTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.pageTurnEffectAlt = altPageTurn;
        } catch (IllegalArgumentException e2) {
            PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), pageTurnSwitchKey, altPageTurn.toString(), PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE);
            this.pageTurnEffectAlt = altPageTurn;
            Objects.toString(altPageTurn);
            Logger2.warn();
        }
    }
}
