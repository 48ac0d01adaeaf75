/*
 * Runs a full-screen book reader on top of AbstractXmdfActivity. onCreate takes a ViewerBook and
 * its ViewerSettings from the launching intent, or takes the settings retained across a
 * configuration change, clamps the margin to what the device type allows, and copies each setting
 * into a current* mirror field. onResume registers the feature accessor inner classes once, then
 * either clears stale dialogs or starts the open path (showStartDialog, showPasswordDialog,
 * bookOpen, jumpBookOpen). That path writes numbered keys into T_BookConfig and pushes a FontInfo
 * before jumping to a saved position. The XmdfFontSettingChangeAccess handlers keep the
 * T_BookConfig row, the static PageLayoutManager layout, the app preferences and config with its
 * mirror in step. onPause saves the reading position to ReaderDatabase; onPause outside
 * multi-window mode, or onStop inside it, writes the automatic bookmark.
 */
package jp.co.welrirel.android.xmdfBook;

import app.feature.ConfigKey;
import app.feature.ConfigValue;
import app.feature.DirectionFeature;
import app.feature.FontSizeChanger;
import app.feature.MarkerFeature;
import app.feature.NextPageFeature;
import app.feature.PerType;
import app.feature.PrevPageFeature;
import app.feature.ProgressFeature;
import app.feature.ReadModeFeature;
import app.feature.SearchBarFeature;
import app.feature.SearchFeature;
import app.feature.SettingsFeature;
import app.feature.ShelfFeature;
import app.feature.ViewerStatus;
import app.feature.ViewerStatusFeature;

import app.storage.PreferenceManager2;
import app.storage.CommonEnvironmentViewer;
import app.storage.PreferenceKey;
import app.storage.ReaderDatabase;

import app.ui.ScreenSize;

import app.display.AppPaths;
import app.display.ColorFilterMode;
import app.display.ColorFilterUtil;
import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.PageBounds;
import app.display.PageLayout;
import app.display.PageLayoutManager;
import app.display.PermissionChecker;
import app.display.PermissionResult;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;

import app.model.ColorTone;
import app.model.ContentFormat;
import app.model.FontFamily;
import app.model.FontSize;
import app.model.MarginSize;
import app.model.Orientation;
import app.model.PageEdgeState;
import app.model.PageTurnEffect;
import app.model.TouchOperation;
import app.model.ViewerSettings;

import app.prefs.FontSkipPreferences;

import app.helper.PreferenceEditor;

import app.alert.AlertDialogFactory;

import app.error.BookmarkException;

import app.analytics.AnalyticsTracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.listeners.ViewerController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import jp.telbevo.reader.commonmenu.viewer.PageMoveAction;
import jp.telbevo.reader.commonmenu.viewer.PageRequest;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.ViewerMenuDialog;
import jp.telbevo.reader.commonmenu.viewer.ViewerIndexDialogCancelListener;
import jp.telbevo.reader.commonmenu.viewer.ViewerIndexDialogClickListener;
import jp.telbevo.reader.commonmenu.viewer.ViewerIndexDialogKeyListener;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.LtxMarginDataInfo;
import jp.co.welrirel.android.xmdf.LtxMarginSizeInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.app.DialogUtil;
import jp.co.welrirel.android.xmdf.app.FontInfoDef;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookConfig;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;
import jp.co.welrirel.android.xmdf.app.view.ImeEditText;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfLayout;
import jp.co.welrirel.android.xmdfBook.data.ViewerData;

public class ViewerActivity extends AbstractXmdfActivity
{
	/**
	 * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog and
	 * onPrepareDialog. Each must stay distinct, because the managed-dialog mechanism caches one
	 * dialog per id until removeDialog is called for it.
	 */
	private static final int DIALOG_ID_BOOKMARK_START = 0;
	private static final int DIALOG_ID_PASSWORD_INPUT = 1;
	private static final int DIALOG_ID_BOOKOPEN_ERR = 2;
	private static final int DIALOG_ID_FONT_SIZE_CHANGE = 3;
	private static final int DIALOG_ID_DIRECTION_CHANGE = 4;
	private static final int DIALOG_ID_BOLD_FLAG_CHANGE = 5;
	private static final int DIALOG_ID_RUBY_CHANGE = 6;
	private static final int DIALOG_ID_MAGNIFY_RATE_CHANGE = 7;
	private static final int DIALOG_ID_COLOR_CHANGE = 8;
	private static final int DIALOG_ID_BOOKMARK_JUMP = 9;
	private static final int DIALOG_ID_VIBE_CHANGE = 10;
	private static final int DIALOG_ID_BACKLIGHT_CHANGE = 11;
	private static final int DIALOG_ID_INDEX = 12;
	private static final int DIALOG_ID_NOT_EXIST_INDEX = 13;
	private static final int DIALOG_ID_ONLY_INDEX = 14;
	private static final int DIALOG_ID_HORIZONTAL_FIT_CHANGE = 15;
	private static final int DIALOG_ID_COLUMN_CHANGE = 16;

	/**
	 * Heap size reported by getXmdfHeapSize, in bytes: 12582912 is 12 × 1024 × 1024.
	 */
	private static final int HEAP_SIZE = 12582912;

	public static final String INTENT_KEY_CONTENTS_PATH = "intentKeyContentsPath";

	/**
	 * bookOpen counts SecurityException failures in mOpenRetryCount and finishes the activity when
	 * the count reaches this value. With 3, the first two failures re-prompt and the third ends
	 * the screen.
	 */
	private static final int RETRY_MAX_COUNT = 3;

	/**
	 * Loaded once when the class initialises. If the bundle is missing, ResourceBundle.getBundle
	 * throws MissingResourceException and class initialisation fails.
	 */
	private static ResourceBundle resources =
		ResourceBundle.getBundle("jp.telbevo.reader.resources.resources"); //$NON-NLS-1$

    /**
     * Copied from contents.contentPath in onCreate. It is the file path handed to the core through
     * initializeContentsFilePath and the key for every read and write of the viewer bookmark
     * table. It stays null if the permission check in onCreate fails.
     */
    private String mContentsName = null;

    /**
     * Start position passed to bookOpen. Only the neutral button of the bookmark-start dialog sets
     * it, reading slot 3 of the viewer bookmark table; otherwise it stays null.
     */
    private BookMark mBookMark = null;

    /**
     * Text entered in the password dialog, or null when the field was left empty; passed to
     * bookOpen as the password.
     */
    private String mPassword = null;

    /**
     * Kept as a field so both the password click listener and onPrepareDialog can reach the view
     * built in onCreateDialog.
     */
    private EditText mPassWordText = null;

    private int mOpenRetryCount = 0;

    /**
     * Set true in onPause and false in onCreate, onResume and onRestart. onWindowFocusChanged
     * checks it so that gaining focus while paused does not restart the open path.
     */
    private boolean mIsPauseActivity = false;

    /**
     * Chooses which of two message ids setExceptionDialogMessageId returns.
     */
    private boolean mIsAvailable = true;

    /**
     * The book passed in the intent extra "viewerContents"; its viewerOptions is replaced with
     * config in onCreate so both refer to the clamped settings.
     */
    private ViewerBook contents = null;

    /**
     * Live settings object. After onCreate it is the same object as contents.viewerOptions.
     * onRestoreInstanceState and the settings-activity result replace it, and
     * onRetainCustomNonConfigurationInstance hands it across a configuration change.
     */
    private ViewerSettings config = null;

    /**
     * mCurrentFontKind and the fields below mirror the applied settings. Each change handler in
     * XmdfFontSettingChangeAccess compares the request with its mirror and does nothing when they
     * are equal, so these must be updated whenever a setting is applied.
     */
    private FontFamily mCurrentFontKind = FontFamily.NONE;

    private FontSize currentFontSize = FontSize.NONE;

    private Orientation currentDirection = Orientation.NONE;

    private ColorTone currentColorTheme = ColorTone.ORIGINAL;

    private PageTurnEffect currentEffect = PageTurnEffect.NONE;

    private TouchOperation mCurrentTap = TouchOperation.NONE;

    private PageEdgeState mCurrentAutoBookmarkPos = PageEdgeState.NONE;

    private MarginSize currentMargin = MarginSize.NONE;

    /**
     * WakeLock
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * WakeLock
     */
    private int wakeLockCnt = 0;

    /**
     * Guards the deploy calls in onResume so each accessor is registered once per activity
     * instance, however often the activity resumes.
     */
    private boolean isInit = false;

    /**
     * False until initializeApp first runs; isDisplayDialog reports it to the base class.
     */
    private boolean mIsDrawable = false;

    /**
     * Overwritten with getBookMark() on every text-mode call of doBookmarkAccessGetOffset.
     */
    BookMark mCurrentBookmark = null;

    public static final String LVF_EXTENSION = ".lvf";

    public static final String ZBF_EXTENSION = ".zbf";

    public static final String TXT_EXTENSION = ".txt";

    public static final String TEXT_EXTENSION = ".text";

    public static final String ZBK_EXTENSION = ".zbk";

    /**
     * Maps a ColorTone to the ColorFilterMode of the same name for REVERSE and SEPIA; every other
     * tone, ORIGINAL included, yields ORIGINAL. A null argument throws NullPointerException from
     * the enum switch.
     */
    public ColorFilterMode getColorTheme(ColorTone colorTone)
    {
        ColorFilterMode ret = ColorFilterMode.ORIGINAL;
        switch (colorTone)
        {
            case REVERSE : ret = ColorFilterMode.REVERSE; break;
            case SEPIA : ret = ColorFilterMode.SEPIA; break;
            default : ret = ColorFilterMode.ORIGINAL; break;
        }
        return ret;
    }

    /**
     * These three getters read config, so they throw NullPointerException if called before
     * onCreate assigns it.
     */
    public ColorTone getConfigColorTheme()
    {
        return config.colorTone;
    }

    public FontSize getConfigFontSize()
    {
        return config.fontSize;
    }

    public MarginSize getConfigMargin()
    {
        return config.marginSize;
    }

    /**
     * Returns a ReadingBookModel whose offset and flow id come from slot 3 of the viewer bookmark
     * table. They are filled only when the table exists, the slot holds a bookmark and the book is
     * in ShelfCategory.SHELF; otherwise the model is returned as constructed. It also resets
     * config.bookFormat to XMDF_TEXT.
     */
    @Override
    public ReadingBookModel getCurrentPageReadingBookmarkInfo()
    {
        ReadingBookModel data = new ReadingBookModel();
        T_BookMarkForViewer db = DaoFactory.getInstance(this).getBookMarkForViewer();
        if (db != null)
        {
            // Slot 3 is the slot onPause and onStop write the automatic close bookmark to and
            // jumpBookOpen reads back, so this reflects the last saved close position.
            BookMark bookmark = db.read(mContentsName, 3);
            if (bookmark != null)
            {
                if(contents != null && contents.shelfCategory == ShelfCategory.SHELF) {
                	data.setOffset(bookmark.getOffset());
                	data.setFlowId(bookmark.getFlowID());
                }
            }
        }

        ContentFormat fileType = ContentFormat.XMDF_TEXT;
        config.bookFormat = fileType;

        return data;
    }

    /**
     * Comic-only content reports progress in cells, everything else in percent. This matches
     * doPageAccessGetContentMax, which returns the cell count minus one for comics and 100
     * otherwise.
     */
    private PerType doGetPerType()
    {
		if(isComicOnly()) {
			return PerType.CELL;
		} else {
			return PerType.PERCENT;
		}
    }

    /**
     * Picks a font name from the device font family. ALL and TUKUSHI_MINCHO give the bundle's
     * mincho name and set config.fontFamily to TUKUSHI_MINCHO; TUKUSHI_GOTHIC gives the gothic
     * name. Any other family returns the empty string and leaves config.fontFamily unchanged.
     * setFontInfo() calls this only when no SETTING_FONTNAME preference is stored.
     */
    public String getFontName()
    {
		app.display.FontFamily fontKind = DeviceUtil.getFontFamily();

		ResourceBundle resourceBundle =
	        	ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

		if((fontKind == app.display.FontFamily.ALL) ||
			(fontKind == app.display.FontFamily.TUKUSHI_MINCHO)) {
			String fontName = resourceBundle.getString("TUKUSHI_MINCHO_FONTNAME").trim();
			this.config.fontFamily = FontFamily.TUKUSHI_MINCHO;
	    	return fontName;
		} else if(fontKind == app.display.FontFamily.TUKUSHI_GOTHIC) {
			String fontName = resourceBundle.getString("TUKUSHI_GOTHIC_FONTNAME").trim();
			this.config.fontFamily = FontFamily.TUKUSHI_GOTHIC;
			return fontName;
		} else {
			return "";
		}
    }

    /**
     * Installs a one-entry character pitch table holding 0 and sets the plain character pitch to 0
     * as well.
     */
    private void setLtxCharPitch(FontInfo info)
    {
        int[] value = {0};

        LtxCharPitchDataInfo ltxCharPitch = new LtxCharPitchDataInfo(value);

        info.setLtxCharPitchDataInfo(ltxCharPitch);

        info.setCharPitch(0);
    }

    /**
     * Builds a single line-pitch entry sized by PageLayoutManager.currentLayout.width. The layout
     * must therefore be recomputed before this runs, which is why the change handlers compute
     * currentLayout first.
     */
    private void setLtxLinePitchValue(FontInfo info)
    {
        LtxLinePitchSizeInfo[] linePitchSizeInfos = new LtxLinePitchSizeInfo[1];
        linePitchSizeInfos[0] = new LtxLinePitchSizeInfo(PageLayoutManager.currentLayout.width, 0);
        LtxLinePitchDataInfo linePitchDataInfo = new LtxLinePitchDataInfo(linePitchSizeInfos);

        info.setLtxLinePitchDataInfo(linePitchDataInfo);

        info.setLinePitch(0);
    }

    /**
     * Derives page margins from PageLayoutManager.currentLayout.bounds, with the roles swapped by
     * reading direction. Vertical layout uses top = bottom bound, bottom = top bound minus width
     * and left = x. Horizontal layout uses the left and right margin bounds for top and bottom and
     * x minus width for left. Right is always y. Example: vertical with top 100 and width 30 gives
     * a bottom margin of 70.
     */
    private void setLtxMargin(FontInfo info)
    {
        PageBounds bounds = PageLayoutManager.currentLayout.bounds;
    	// The UI base decides, given whether config reads VERTICAL, if the layout is vertical; its
    	// answer, not config, selects the mapping below.
    	boolean direction = AbstractXmdfActivity.getmXmdfUiBase().isVerticalDirection(
                config.readingDirection == Orientation.VERTICAL);
		int top = (direction) ? bounds.bottom : bounds.marginLeft;
		int bottom = (direction) ? bounds.top - PageLayoutManager.currentLayout.width : bounds.marginRight;
		int left = (direction) ? bounds.x : bounds.x - PageLayoutManager.currentLayout.width;
    	int right = bounds.y;

        LtxMarginSizeInfo[] marginSizeInfos = new LtxMarginSizeInfo[1];
        marginSizeInfos[0] = new LtxMarginSizeInfo(top, bottom, left, right);
        LtxMarginDataInfo marginDataInfo = new LtxMarginDataInfo(marginSizeInfos);

        info.setLtxMarginDataInfo(marginDataInfo);

        info.setMargin(0);
    }

    /**
     * Writes key 9 of the book config, the same key changeMarginChangeSize writes directly with
     * the result of getMargin.
     */
    private void setMargin(T_BookConfig bookConfig, int value)
    {
        bookConfig.insert(9, Integer.valueOf(value));
    }

    // 書籍設定の初期値を登録する
    private void setDefaultFontInfo() {
        // Runs only when the book config table is empty, because bookOpen checks getCount() first.
        // setFontConfig runs right after and overwrites keys 1, 2, 3, 4, 8, 9, 12, 13, 20 and 21.
        // So only keys 5, 10, 11, 15, 16, 19 and 23 keep the values written here.
        T_BookConfig bookconfig = DaoFactory.getInstance(this).getBookConfig();
        bookconfig.insert(1, Integer.valueOf(26));
        bookconfig.insert(5, false);
        bookconfig.insert(2, true);
        bookconfig.insert(4, true);
        bookconfig.insert(3, Integer.valueOf(2));
        bookconfig.insert(8, Integer.valueOf(0));
        bookconfig.insert(9, Integer.valueOf(2));
        bookconfig.insert(12, Integer.valueOf(-16777216));
        bookconfig.insert(13, Integer.valueOf(-1));
        bookconfig.insert(10, Integer.valueOf(100));
        bookconfig.insert(16, Integer.valueOf(100));
        bookconfig.insert(11, true);
        bookconfig.insert(15, true);
        bookconfig.insert(19, false);
        bookconfig.insert(23, Integer.valueOf(1));
    }

    @Override
    public int getXmdfHeapSize()
    {
        return HEAP_SIZE;
    }

    @Override
    public int setExceptionDialogButtonId()
    {
        return 2131821181;
    }

    @Override
    public boolean isDisplayDialog()
    {
        return mIsDrawable;
    }

    /**
     * Returns one of two string ids depending on mIsAvailable.
     */
    @Override
    public int setExceptionDialogMessageId()
    {
        if (mIsAvailable)
        {
            return 2131821444;
        }
        else
        {
            return 2131821443;
        }
    }

    /**
     * Supplies the resource ids the core UI asks for: copy, search hint, no-result text, exception
     * dialog texts and movie stop and restart labels. Both icon getters return 0.
     */
    @Override
    public XmdfUIBase.OnRequestResourceListener setOnRequestListener()
    {
        return new XmdfUIBase.OnRequestResourceListener()
        {

            @Override
            public int getTextCopyResource()
            {
                return R.string.textCopy;
            }

            @Override
            public int getSearhHintResource()
            {
                return R.string.searchText;
            }

            @Override
            public int getNotSearchResultListener()
            {
                return R.string.noResult;
            }

            @Override
            public int getExceptionDialogMessageResource()
            {
                return 2131821444;
            }

            @Override
            public int getExceptionDialogButtonResource()
            {
                return 2131821181;
            }

            @Override
            public int getMovieStopResource()
            {
                return R.string.movieStop;
            }

            @Override
            public int getMovieRestartResource()
            {
                return R.string.movieRestart;
            }

            @Override
            public int getMovieStopIcon()
            {
                return 0;
            }

            @Override
            public int getMovieRestartIcon()
            {
                return 0;
            }

        };
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        // パーミッションチェック
        if (PermissionResult.ALL_WITH_PERMISSION
                == PermissionChecker.checkPermissions(this, PermissionChecker.requiredPermissions())) {
            // Everything in this block runs only when every required permission is granted. Any
            // exception goes to onXmdfException rather than propagating, and super.onCreate below
            // runs in either case.
            try {
                mIsPauseActivity = false;
                // Window features must be requested before the content view is set, which happens
                // later in super.onCreate.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                CommonEnvironmentViewer.initialize(this);
                CommonEnvironmentViewer.activity = this;

                FontInfoDef.init(getApplicationContext());

                PowerManager pwm = (PowerManager) getSystemService(POWER_SERVICE);
                // Creates the wake lock with the dim-screen and on-after-release flags; nothing
                // here acquires it. onDestroy releases it.
                wakeLock = pwm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TTS");

                setEnableBookViewOnPasue(false);

                contents = (ViewerBook) getIntent().getSerializableExtra("viewerContents");
                // Settings retained across a configuration change take precedence over the
                // intent's viewerOptions, so a rotation keeps changes made since launch.
                this.config = (ViewerSettings) getLastCustomNonConfigurationInstance();
                if (this.config == null) {
                    this.config = contents.viewerOptions;
                }
                DeviceType deviceType = DeviceUtil.getDeviceType();
                MarginSize margin = this.config.marginSize;
                ResourceBundle resourceBundle = AppPaths.resources;

                // Clamps the margin to the range the device supports. On a full tablet STANDARD
                // becomes WIDE. On any other device WIDEST becomes WIDE and NARROWEST becomes
                // NARROW, so those devices only use NARROW to WIDE.
                if (deviceType == DeviceType.DEVICE_TABLET_FULL) {
                    // フル端末の場合、余白オプションが通常のときには大に変更
                    if (margin == MarginSize.MARGIN_STANDARD) {
                        margin = MarginSize.MARGIN_WIDE;
                    }
                } else {
                    // 通常端末の場合、余白オプションが最大のときには大に、最小のときには狭に変更
                    if (margin == MarginSize.MARGIN_WIDEST) {
                        margin = MarginSize.MARGIN_WIDE;
                    } else if (margin == MarginSize.MARGIN_NARROWEST) {
                        margin = MarginSize.MARGIN_NARROW;
                    }
                }
                if (margin != this.config.marginSize) {
                    this.config.marginSize = margin;
                }
                // Writing the config back into contents makes the clamped margin visible to
                // anything that reads contents.viewerOptions.
                contents.viewerOptions = this.config;

                mContentsName = contents.contentPath;

                // Seeds the mirror fields from the clamped settings; the first change request for
                // each setting is compared against these values.
                currentFontSize = this.config.fontSize;
                currentDirection = this.config.readingDirection;
                currentColorTheme = this.config.colorTone;
                currentEffect = this.config.pageTurnEffect;
                currentMargin = this.config.marginSize;
                mCurrentTap = this.config.touchOperation;
                mCurrentAutoBookmarkPos = this.config.pageEdgeState;
            } catch (Exception e) {
                onXmdfException(e);
            }
        }
        try
        {
			// Runs whether or not the permission check passed. A SecurityException thrown by the
			// base is swallowed, so the activity stays alive.
			super.onCreate(savedInstanceState);
        }
        catch (SecurityException e)
        {
        	// 処理なし。
        }
	}

    private ArrayList<ConfigValue> doConfigAccessGetViewerConfigurationElements(ConfigKey key) {
        ArrayList<ConfigValue> list = new ArrayList<ConfigValue>();
		return list;
    }

    private ConfigValue doConfigAccessGetViewerCurrentConfiguration(ConfigKey key) {
		return null;
    }

    private boolean doConfigAccessIsEnable(ConfigKey key) {
		return false;
    }

    private void doConfigAccessSetViewerConfiguration(ConfigKey key,ConfigValue value) {
    }

    /**
     * When getBookViewStatus returns 2, 3 or 4, no menu is shown and the base class is not
     * consulted. Otherwise config.bookFormat is set to XMDF_COMIC or XMDF_TEXT by isComicOnly, and
     * the result is whatever the base class returns.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean ret = false;

    	int jumpStatus = getBookViewStatus();
        Logger2.logInfo();

        if ((jumpStatus == 4) || (jumpStatus == 3)
                || (jumpStatus == 2)) {
            Logger2.logInfo();
            ret = false;
        }
        else {
        	ArrayList<String>  itemList = new ArrayList<String>();

            ContentFormat fileType = ContentFormat.XMDF_TEXT;
    		if(isComicOnly()) {
    			fileType = ContentFormat.XMDF_COMIC;
    			getAllCellCount();
    			getCurrentCellNumber();
    		} else {
    			fileType = ContentFormat.XMDF_TEXT;
                getCurrentRate();
            }
            config.bookFormat = fileType;
            resources.getString("xmdfHelpFile");
            contents.getContentsName();
            contents.getAuthorName();
            contents.getContentsID();

            if (super.onPrepareOptionsMenu(menu)) {
                ret = true;
            }
        }

		return ret;
    }

    /**
     * Sets config.bookFormat the same way onPrepareOptionsMenu does and returns the live config
     * object itself. A caller that mutates it changes this activity's settings.
     */
    @Override
    public ViewerSettings getShowDetailConfigData()
    {
        ArrayList<String>  itemList = new ArrayList<String>();

        ContentFormat fileType = ContentFormat.XMDF_TEXT;
        if(isComicOnly()) {
            fileType = ContentFormat.XMDF_COMIC;
            getAllCellCount();
            getCurrentCellNumber();
        } else {
            fileType = ContentFormat.XMDF_TEXT;
            getCurrentRate();
        }
        config.bookFormat = fileType;
        resources.getString("xmdfHelpFile");
        contents.getContentsName();
        contents.getAuthorName();
        contents.getContentsID();
        return config;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
    }

    /**
     * Reports every item as handled without passing it to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		return true;
    }

    /**
     * After base initialisation, turns on mIsDrawable so isDisplayDialog starts returning true.
     */
    @Override
    public void initializeApp()
    {
    	super.initializeApp();
    	if (!mIsDrawable) {
    		mIsDrawable = true;
    	}
    }

    @Override
    public void initSoftGuideKey()
    {
    }

    @Override
    public String initializeContentsFilePath()
    {
        return mContentsName;
    }

    @Override
    public ScalableView initializeScalableView()
    {
        return new ScalableView(this);
    }

    @Override
    public ScrollLayout initializeScrollView()
    {
        return new ScrollLayout(this);
    }

    @Override
    public TextScalableView initializeTextScalableView()
    {
        return new TextScalableView(this);
    }

    /**
     * Core states 0, 3, 4, 5 and 6 trigger a soft guide key refresh; any other state is ignored.
     */
    @Override
    public void onXmdfCoreStateChange(byte state, boolean screen)
    {
        switch (state) {
        case 0:
        case 3:
        case 4:
        case 5:
        case 6:
            regUpdateSoftGuideKey();
            break;
        default:
            break;
        }
    }

    /**
     * Maps logical next and previous to a physical page side. In vertical layout the next page is
     * requested on the left and the previous on the right. In horizontal layout the sides are
     * reversed. Any other action is ignored.
     */
    @Override
    public void execTurnPage(PageMoveAction action)
    {
        if (AbstractXmdfActivity.getmXmdfUiBase().isVerticalDirection(config.readingDirection == Orientation.VERTICAL)) {
            if (PageMoveAction.GO_NEXT_PAGE == action) {
                AbstractXmdfActivity.getmXmdfUiBase().execTurnPageWithEffect(PageRequest.LEFT_PAGE_REQUEST);
            } else if (PageMoveAction.GO_PREV_PAGE == action) {
                AbstractXmdfActivity.getmXmdfUiBase().execTurnPageWithEffect(PageRequest.RIGHT_PAGE_REQUEST);
            }
        } else {
            if (PageMoveAction.GO_NEXT_PAGE == action) {
                AbstractXmdfActivity.getmXmdfUiBase().execTurnPageWithEffect(PageRequest.RIGHT_PAGE_REQUEST);
            } else if (PageMoveAction.GO_PREV_PAGE == action) {
                AbstractXmdfActivity.getmXmdfUiBase().execTurnPageWithEffect(PageRequest.LEFT_PAGE_REQUEST);
            }
        }
    }

	@Override
    public Dialog onCreateDialog(int id)
    {
		// Starts from the base class's dialog, so ids not handled below return whatever the base
		// created. DIALOG_ID_RUBY_CHANGE also keeps the base result, because its case only breaks.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
		case DIALOG_ID_PASSWORD_INPUT:
		    mPassWordText =
		        (ImeEditText) LayoutInflater.from(this).inflate(R.layout.ltelephone_num, null);
		    mPassWordText.setHint(R.string.hintpassword);
			// The combined input type plus PasswordTransformationMethod shows the entry as masked
			// characters.
			mPassWordText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD 
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
			mPassWordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// Cancelling this dialog finishes the activity through mOnCancelListener, the same as
			// the negative button.
			dialog = DialogUtil.createInputDialog(this, mPassWordText ,
					mPasswordOnClickListener, 2131821181, R.string.cancelText, true,
					mOnCancelListener);
			break;
		case DIALOG_ID_BOOKOPEN_ERR:
			dialog = DialogUtil.createErrorDialog(this, 2131821443,
					mOnBookOpenErrClickListener, android.R.string.ok);
			break;
		case DIALOG_ID_FONT_SIZE_CHANGE:
			dialog = DialogUtil.createFontSizeChangeDialog(this,
			    R.string.menu_font_size,
					R.array.font_size_change,
					getFontInfo().getCharSizeIndex(),
					2131821449,
					mFontSizeChangedListener, this);
			break;
		case DIALOG_ID_DIRECTION_CHANGE:
		    dialog = DialogUtil.createDirectionChangeDialog(this,
		        R.string.menu_ViewDirection,
					R.array.direction_change,
					getDirectionIndex(getFontInfo().getDirection()),
					2131821453,
					mDirectionChangedListener, this);
			break;
		case DIALOG_ID_BOLD_FLAG_CHANGE:
			dialog = DialogUtil.createBoldFlagChangeDialog(this,
			    R.string.menu_BoldString,
					R.array.bold_flag_change,
					getBoldFlagIndex(getFontInfo().getBoldFlag()),
					2131821448,
					mBoldFlagChangedListener, this);
			break;
		case DIALOG_ID_RUBY_CHANGE:
			break;
		// Initial choice is 1 whenever the magnify rate is not 100, otherwise 0.
		case DIALOG_ID_MAGNIFY_RATE_CHANGE:
			 dialog = DialogUtil.createMagnifyRateChangeDialog(this,
			     R.string.menu_ZoomRunningText,
					R.array.magnify_rate_change,
					getFontInfo().getMagnifyRate() != 100L ? 1 : 0,
					2131821446,
					mMagnifyRateChangedListener, this);
			break;
		case DIALOG_ID_COLOR_CHANGE:
		    // Foreground black selects 0, red 1, green 2 and any other colour 3; onPrepareDialog
		    // repeats the same mapping.
		    int colorIndex = 3;
		    if (getFontInfo().getForegroundColor() == Color.BLACK) {
		        colorIndex = 0;
		    }
		    else if (getFontInfo().getForegroundColor() == Color.RED) {
		        colorIndex = 1;
		    }
		    else if (getFontInfo().getForegroundColor() == Color.GREEN) {
		        colorIndex = 2;
		    }
			 dialog = DialogUtil.createColorChangeDialog(this,
			     R.string.menu_ColorChange,
					R.array.color_change,
					colorIndex,
					2131821450,
					mColorChangedListener, this);
			break;
		case DIALOG_ID_VIBE_CHANGE:
			dialog = DialogUtil.createVibeChangeDialog(this, 2131821441, 2130903099,
					getFontInfo().getHardwareVibrationFlag() ? 0 : 1,
					2131821454, mVibeChangedListener, this);
			break;
		case DIALOG_ID_BACKLIGHT_CHANGE:
			dialog = DialogUtil.createBackLightChangeDialog(this, 2131821420, 2130903040,
					getFontInfo().getBacklightBlinkFlag() ? 0 : 1,
					2131821447, mBackLightChangedListener, this);
			break;
		case DIALOG_ID_HORIZONTAL_FIT_CHANGE:
		    dialog = DialogUtil.createHorizontalFitChangeDialog(this, R.string.menu_HorizontalFit, R.array.horizontal_fit,
		        getHorizontalFitIndex(getFontInfo().getHorizontalFitFlag()),
		        2131821452, mHorizontalFitChangedListener, this);
		    break;
		case DIALOG_ID_COLUMN_CHANGE:
		    // Maps the column setting to a list position. Setting 0 gives 0. Setting 1 gives 4
		    // with centre spread or 3 without. Any other setting gives 2 with centre spread or 1
		    // without. Example: setting 2 with centre spread selects 2.
		    boolean isCenterSpread = getFontInfo().getColumnCenterSpread();
		    int idx = 0;
		    switch(getFontInfo().getColumnSetting()) {
		    case 0:
		        idx = 0;
		        break;
		    case 1:
		        idx = isCenterSpread ? 4 : 3;
		        break;
		    default:
		        idx = isCenterSpread ? 2 : 1;
		        break;
		    }
            dialog = DialogUtil.createColumnChangeDialog(this, R.string.menu_columnChange, R.array.column_change,
                idx, 2131821451, mColumnChangedListener, this);
		    break;
		case DIALOG_ID_BOOKMARK_START:
		    // Both the positive and neutral buttons go to mStartOnClickListener, which tells them
		    // apart by the button code. Cancelling finishes the activity.
		    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this);
		    builder.setOnCancelListener(mOnCancelListener);
			builder.setPositiveButton(R.string.BookMarkStartTitleYes, mStartOnClickListener);
			builder.setNeutralButton(R.string.BookMarkStartTitleNo, mStartOnClickListener);
			dialog = builder.create();
			break;
		case DIALOG_ID_BOOKMARK_JUMP:
			dialog = DialogUtil.createBookMarkJumpDialog(this, R.string.menu_bookmark_jump,
					R.array.bookmark_jump, mBookMarkJumpedListener, this);
			break;
		case DIALOG_ID_INDEX:
			// A new IndexDialog reads the index list when it is built. showIndexes removes this id
			// before every showDialog, so the list is rebuilt each time.
			dialog = new IndexDialog(this);
			break;
		case DIALOG_ID_NOT_EXIST_INDEX:
			dialog = mIndexDialog.createDialog(id);
			break;
		case DIALOG_ID_ONLY_INDEX:
			// Builds the single-entry index dialog around mIndexDialog. show() both creates and
			// displays it, and the same dialog is returned for the managed-dialog cache.
			ViewerMenuDialog indexDialog = mIndexDialog;
			AlertDialog.Builder indexBuilder = AlertDialogFactory.createBuilder(indexDialog.activity);
			indexBuilder.setTitle(2131821582);
			indexBuilder.setItems(2130903078, new ViewerIndexDialogClickListener(indexDialog, 0));
			indexBuilder.setNegativeButton(2131821678, new ViewerIndexDialogClickListener(indexDialog, 1));
			indexBuilder.setOnCancelListener(new ViewerIndexDialogCancelListener(indexDialog));
			indexBuilder.setOnKeyListener(new ViewerIndexDialogKeyListener(indexDialog));
			dialog = indexBuilder.show();
			break;
		default:
			break;
		}

		return dialog;
    }

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog runs once per id until removeDialog, so this re-syncs each dialog's
		// selection with the current font info every time it is shown.
		super.onPrepareDialog(id,dialog);
        int value = 0;
        switch (id) {
        case DIALOG_ID_PASSWORD_INPUT:
            mPassWordText.setText(null);
            mPassWordText.requestFocus();
            break;
        case DIALOG_ID_FONT_SIZE_CHANGE:
            // Finds which of the five FontInfoDef.FONT_SIZE_VALUE entries equals the current size
            // index and selects that position. A size matching none of them keeps the default of
            // 2.
            value = 2;
            byte fontSize = getFontInfo().getCharSizeIndex();
            if (fontSize == FontInfoDef.FONT_SIZE_VALUE[0]) {
                value = 0;
            }
            else if (fontSize == FontInfoDef.FONT_SIZE_VALUE[1]) {
                value = 1;
            }
            else if (fontSize == FontInfoDef.FONT_SIZE_VALUE[2]) {
                value = 2;
            }
            else if (fontSize == FontInfoDef.FONT_SIZE_VALUE[3]) {
                value = 3;
            }
            else if (fontSize == FontInfoDef.FONT_SIZE_VALUE[4]) {
                value = 4;
            }
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_DIRECTION_CHANGE:
            value = getDirectionIndex(getFontInfo().getDirection());
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_BOLD_FLAG_CHANGE:
            value = getBoldFlagIndex(getFontInfo().getBoldFlag());
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_RUBY_CHANGE:
            value = getRubyIndex(getFontInfo().getRubyFlag());
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_MAGNIFY_RATE_CHANGE:
            value = getFontInfo().getMagnifyRate() != 100L ? 1 : 0;
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_COLOR_CHANGE:
            value = 3;
            if (getFontInfo().getForegroundColor() == Color.BLACK) {
                value = 0;
            }
            else if (getFontInfo().getForegroundColor() == Color.RED) {
                value = 1;
            }
            else if (getFontInfo().getForegroundColor() == Color.GREEN) {
                value = 2;
            }
            DialogUtil.updateDisplaySettingChangeDialog(this, dialog, value);
            break;
        case DIALOG_ID_BOOKMARK_START:
            if(dialog instanceof AlertDialog) {
                final Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // The focus request is posted to this thread's looper so it runs after the dialog
                // is laid out and its positive button exists on screen.
                Handler h = new Handler();
               h.post(new Runnable(){
                 @Override
                 public void run() {
                    button.requestFocusFromTouch();
                 }
               } );}
            break;
        default:
            break;
        }
	}

	@Override
	public ViewerController getBaseController() {
		return mController;
	}

    /**
     * Saves the controller's bookmark navigation state under five keys and the settings under
     * "config". These keys must match onRestoreInstanceState. The five dialogs are removed so the
     * managed-dialog mechanism does not restore them with stale contents.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		outState.putInt("JumpStatus", mController.bookmarkState);
		outState.putSerializable("BackwardBookMark", getBaseController().savedBookmark);
		outState.putSerializable("ForwardBookMark", getBaseController().currentBookmark);
		outState.putSerializable("PrevBackwardBookMark", getBaseController().pendingBookmark);
		outState.putSerializable("PrevForwardBookMark", getBaseController().targetBookmark);

		removeDialog(DIALOG_ID_BOOKMARK_START);
		removeDialog(DIALOG_ID_PASSWORD_INPUT);
		removeDialog(DIALOG_ID_INDEX);
		removeDialog(DIALOG_ID_NOT_EXIST_INDEX);
		removeDialog(DIALOG_ID_ONLY_INDEX);

		outState.putSerializable("config", config);
		outState.putBoolean("isShowReadMode", isShowReadMode);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
	{
    	super.onRestoreInstanceState(savedInstanceState);
		Logger2.logInfo();
		// Replaces config with the saved settings and restores the controller's bookmark state
		// from the keys written by onSaveInstanceState.
		config = (ViewerSettings) savedInstanceState.getSerializable("config");

		getBaseController().bookmarkState = savedInstanceState.getInt("JumpStatus");
		getBaseController().savedBookmark = (BookMark) savedInstanceState.getSerializable("BackwardBookMark");
		getBaseController().currentBookmark = (BookMark) savedInstanceState.getSerializable("ForwardBookMark");
		getBaseController().pendingBookmark = (BookMark) savedInstanceState.getSerializable("PrevBackwardBookMark");
		getBaseController().targetBookmark = (BookMark) savedInstanceState.getSerializable("PrevForwardBookMark");

		isShowReadMode = savedInstanceState.getBoolean("isShowReadMode");

	}

    @Override
    public void onResume() {

        // The accessors must be deployed before super.onResume, and the UI base must receive the
        // contents before it, since the base resumes with them in place.
        if (!isInit) {
            super.deploy(new XmdfPageAccess());
            super.deploy(new XmdfIndexAccess());
            super.deploy(new XmdfContentInformationAccess());
            super.deploy(new XmdfBookmarkAccess());
            super.deploy(new XmdfConfigAccess());
            super.deploy(new XmdfFontSettingChangeAccess());
            super.deploy(new XmdfSearchBtnAccess());
            super.deploy(new XmdfShareAccess());
            super.deploy(new XmdfJumpAccess());
            super.deploy(new XmdfReadModeAccess());
            super.deploy(new XmdfMarkerAccess());
            super.deploy(new XmdfSyncMarkerAccess());
            isInit = true;
        }

        AbstractXmdfActivity.getmXmdfUiBase().setViewerContents(contents);

    	super.onResume();

        try {
            mIsPauseActivity = false;
            // When the book is already open, stale dialogs are cleared; otherwise the open path
            // starts. Any exception is routed to onXmdfException.
            if (isOpenBook()) {
                removeDialog(DIALOG_ID_BOOKMARK_START);
                removeDialog(DIALOG_ID_PASSWORD_INPUT);
                removeDialog(DIALOG_ID_INDEX);
                removeDialog(DIALOG_ID_NOT_EXIST_INDEX);
                removeDialog(DIALOG_ID_ONLY_INDEX);
            } else {
                showStartDialog();//BooK Open
            }
        } catch (Exception e) {
            onXmdfException(e);
        }
        AbstractXmdfActivity.getmXmdfUiBase().redrawScaleView();
        setArrowDrawable(getFontInfo().getDirection());
        // A pending jump in mJumpInfo runs once. Comic cell display jumps by cell; otherwise the
        // flow position is used. The position the core actually landed on is then passed to
        // makeJumpInfo, and mJumpInfo is cleared.
        if (mJumpInfo != null) {
            boolean bComic = false;
            bComic = AbstractXmdfActivity.getmXmdfUiBase().isShowingComicKoma();
			if (bComic) {
				getPageController().jumpByCell(mJumpInfo.getPageNo());
			}
			else {
				setJumpToBookMarkMarker(mJumpInfo.getFlowId(), mJumpInfo.getFlowIndex(), mJumpInfo.getOffset());

			}
			BookMark jumpBook =
					AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookmark();
			BookmarkModel bookmark = new BookmarkModel();
			bookmark.setFlowId(jumpBook.getFlowID());
			bookmark.setFlowIndex(jumpBook.getFlowIndex());
			bookmark.setOffset(jumpBook.getOffset());

			makeJumpInfo(bookmark);
            mJumpInfo = null;
        }

        setBackgroundScreen();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return config;
    }

    /**
     * The order matters. Defaults are written only to an empty table, setFontConfig then
     * overwrites the applied keys, the book is opened and finally the start position is chosen.
     */
    private void bookOpen() {

    	try {
            DaoFactory daoFactory = DaoFactory.getInstance(this);
            T_BookConfig bookconfig = daoFactory.getBookConfig();

        	if (bookconfig.getCount() == 0) {
        		setDefaultFontInfo();
        	}

        	setFontConfig();

            bookOpen(mContentsName, mPassword, mBookMark, 0);

			// When the boolean viewer setting read here is false and the activity is not in
			// multi-window mode, the saved position is applied at once; otherwise only
			// isJumpBookOpen is set.
			if (!app.prefs.ViewerSettings.readBooleanSetting(this) && !ShelfUtil.isInMultiWindow(this)) {
				jumpBookOpen();
			} else {
				isJumpBookOpen = true;
            }

    	}
        catch (SecurityException e)
        {
        	// A SecurityException from opening is treated as a wrong password: notify, count, and
        	// re-prompt. On the third failure the activity finishes and returns early, which also
        	// skips setFontInfo below.
        	DialogUtil.showNotifyDialog(this, R.string.textpass_error);
            mOpenRetryCount++;
            if (mOpenRetryCount >= RETRY_MAX_COUNT)
            {
                finish();
                return;
            }
            showPasswordDialog();

        }
        catch (RuntimeException e)
        {
    		// Any other runtime failure shows the open-error dialog, whose button finishes the
    		// activity.
    		Logger2.logError(e);
            showDialog(DIALOG_ID_BOOKOPEN_ERR);
        }
        // Runs after a successful open and after a RuntimeException, but not after the retry
        // limit's early return.
        setFontInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// 本が開いていない場合
    	if (hasFocus && !isOpenBook() && !mIsPauseActivity) {
    		showStartDialog();
    	}
    }

    @Override
    public void onViewSizeChanged() {
    	super.onViewSizeChanged();
    	// 本が開いていない場合
    	if (!isOpenBook()) {
    		showStartDialog();
    	}
    }

    @Override
    public void onPause()
    {
        // Any marker in progress is cancelled before the position is read for saving.
        AbstractXmdfActivity.getmXmdfUiBase().cancelMarker(false);
    	ReaderDatabase db = ReaderDatabase.getInstance();
    	ReadingBookModel saveTarget = null;
    	ReadingBookModel readingbook;
    	try {
    		// A BookmarkException while reading the stored reading record leaves it null, and then
    		// nothing is saved to ReaderDatabase.
    		readingbook = db.getReadingBook(contents.getTitleID(), contents.getVolNo());
    	} catch (BookmarkException e) {
            Logger2.logWarn();
            readingbook = null;
    	}

		if (readingbook != null) {
    		try {
    			// 位置が不正なブックマークの場合は読書位置を保存しない
    			boolean isValid = true;
    			// Prefers the current bookmark and falls back to the close bookmark. A position
    			// counts as valid only when flow id, offset and flow index are all at least 0; for
    			// example, offset -1 logs a warning and nothing is saved. When both bookmarks are
    			// null, isValid stays true and the stored record is saved back unchanged.
    			BookMark bookMark = getBookMark();
    			if(bookMark != null) {
                    if (bookMark.getFlowID() > -1 && bookMark.getOffset() > -1 && bookMark.getFlowIndex() > -1)
                    {
        				readingbook.setNowpage(0);
        				readingbook.setMaxpage(0);
        				readingbook.setTitle_id(contents.getTitleID());
        				readingbook.setVol_id(contents.getVolNo());
        				readingbook.setFlowIndex(bookMark.getFlowIndex());
    					readingbook.setFlowId(bookMark.getFlowID());
    					readingbook.setOffset(bookMark.getOffset());
        				// The percentage comes from getCurrentRate here and from getCloseRute in
        				// the close-bookmark branch below; page counts are written as 0 in both.
        				readingbook.setPercentage(getCurrentRate());
                    }
                    else
                    {
                        Logger2.logWarn();
                        isValid = false;
                    }
    			} else if (getCloseBookMark() != null) {
                    bookMark = getCloseBookMark();
                    if (bookMark.getFlowID() > -1 && bookMark.getOffset() > -1 && bookMark.getFlowIndex() > -1)
                    {
        				readingbook.setNowpage(0);
        				readingbook.setMaxpage(0);
        				readingbook.setTitle_id(contents.getTitleID());
        				readingbook.setVol_id(contents.getVolNo());
        				readingbook.setFlowIndex(bookMark.getFlowIndex());
    					readingbook.setFlowId(bookMark.getFlowID());
    					readingbook.setOffset(bookMark.getOffset());
        				readingbook.setPercentage(getCloseRute());
                    }
                    else
                    {
                        Logger2.logWarn();
                        isValid = false;
                    }
                }
    			if (isValid) {
    				saveTarget = readingbook;
    			}
    		} catch (Exception e) {
                Logger2.logWarn();
    		}
    	}
		if(saveTarget != null) {
		    // Only books in the SHELF or FREE_READING categories have their reading record
		    // persisted.
		    if(contents.shelfCategory == ShelfCategory.SHELF
		    		|| contents.shelfCategory == ShelfCategory.FREE_READING) {
        		try {
        			db.saveReadingBook(saveTarget);
        		} catch (BookmarkException e) {
        	    	 Logger2.logWarn();
        		}
		    }

		}

    	ContentFormat fileType = ContentFormat.XMDF_TEXT;
    	config.bookFormat = fileType;
        // The book format is reset before super.onPause, and mIsPauseActivity is set only after
        // the base has paused.
        super.onPause();
        try {
            mIsPauseActivity = true;

            // マルチウインドウモードでは onStop で処理する
            if (!ShelfUtil.isInMultiWindow(this)) {

                // Writes the close bookmark to slot 3, the slot jumpBookOpen reads at the next
                // open. The multi-window branch of onStop mirrors this.
                BookMark autoBookMark = getCloseBookMark();

                if (autoBookMark != null) {
                    if(contents.shelfCategory == ShelfCategory.SHELF
                    		|| contents.shelfCategory == ShelfCategory.FREE_READING) {
                        T_BookMarkForViewer viewer = DaoFactory.getInstance(this).getBookMarkForViewer();
                        viewer.insert(autoBookMark, mContentsName, 3);
                    }
                }
                XmdfFontInfo.init();
                XmdfLayout.init();
            }
		} catch (Exception e) {
			onXmdfException(e);
		}
    }

    @Override
    public void onRestart() {
    	super.onRestart();
        mIsPauseActivity = false;
    }

    @Override
    public void onStop() {
        // Returns early outside multi-window mode. While the mode does not change between the two
        // callbacks, only one of onPause and onStop writes the close bookmark.
        super.onStop();

        if (!ShelfUtil.isInMultiWindow(this)) {
            return;
        }

        try {
            BookMark autoBookMark = getCloseBookMark();

            if (autoBookMark != null) {
                if (contents.shelfCategory == ShelfCategory.SHELF
                		|| contents.shelfCategory == ShelfCategory.FREE_READING) {
                    T_BookMarkForViewer viewer = DaoFactory.getInstance(this).getBookMarkForViewer();
                    viewer.insert(autoBookMark, mContentsName, 3);
                }
            }
            XmdfFontInfo.init();
            XmdfLayout.init();

        } catch (Exception e) {
            onXmdfException(e);
        }
    }

    @Override
    public void onDestroy() {

        try
        {
            // super.onDestroy runs first, then the effect bitmap is cleared and the wake lock is
            // released once per count in wakeLockCnt while it is held. A SecurityException from
            // any of this is swallowed.
            super.onDestroy();

            if (AbstractXmdfActivity.getmXmdfUiBase() != null) {
                AbstractXmdfActivity.getmXmdfUiBase().clearEffectBitmap();
            }

            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    while (wakeLockCnt > 0) {
                        wakeLock.release();
                        wakeLockCnt--;
                        Logger2.logDebug();
                    }
                }
            }
        }
        catch (SecurityException e)
        {
        	// 処理なし。
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
            Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Leaving multi-window mode refreshes the book view for the new size.
        if (!isInMultiWindowMode) {
            refreshBookView();
        }
    }

    /**
     * Builds a BookMark from flow id, flow index and offset and jumps to it. It does nothing when
     * there is no page controller.
     */
    private void setJumpToBookMarkMarker(long flowId, long index, long offset)
    {
        BookMark bmark = new BookMark();
        bmark.setFlowID(flowId);
        bmark.setFlowIndex(index);
        bmark.setOffset(offset);
        if (getPageController() != null) {
            getPageController().jumpToBookMark(bmark);
        }
    }

    /**
     * Lists the book's index entries 1 to getIndexNum(). Entries the core returns as null are
     * skipped, so row positions line up with mIndexList rather than with the raw index numbers.
     */
    public class IndexDialog extends Dialog implements View.OnClickListener {

    	public IndexDialog(Context context) {
    		super(context);
    		mIndexList = getIndexList(getIndexNum());
    		final int INDEX_MAX = mIndexList.size();
    		final ArrayList<String> rows = new ArrayList<String>();
    		for (int pos = 0; pos < INDEX_MAX; pos++) {
    		    rows.add( mIndexList.get(pos).getSioriString());
    		}


    		setContentView(R.layout.index_dialog);
    		setTitle(R.string.INDEXJUMP);
    		setCancelable(true);

    		ListView listView = (ListView)findViewById(R.id.list_index);
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
    				context,
    				R.layout.index_title_row, rows) {
    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    		        LayoutInflater inflater = LayoutInflater.from(getContext());
    		        View view = inflater.inflate(R.layout.index_title_row, null);
    		        TextView textView = (TextView)view.findViewById(R.id.txt_index_title);
    		        // Each row shows the entry's getSioriString text from the rows list built in
    		        // the constructor.
    		        textView.setText(rows.get(position));
    		        return view;
    			}
    		};

    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is read before and after the jump. The page is saved, with a
                    // guidance toast, only when flow id or offset changed, so choosing the entry
                    // for the current page writes nothing.
                    AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();
                    BookMark curPos =
                    AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookmark();
                    getPageController().jumpToBookMark(mIndexList.get(position));
                    BookMark jumpPos = AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookmark();
                    // INDEXが同一ページの場合、保存しない
                    if (curPos.getFlowID() != jumpPos.getFlowID()
                            ||curPos.getOffset() != jumpPos.getOffset()) {
                        AbstractXmdfActivity.getmXmdfUiBase().displayAfterReadingGuidanceToast();
                        AbstractXmdfActivity.getmXmdfUiBase().saveCurrentPagetoDB();

                    }

                    // 遷移先INDEXの表示
                    AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();
                    // If the saved bookmark equals the navigator's current bookmark in offset and
                    // flow id, the pending state is swapped when bookmarkState is non-zero.
                    // Otherwise the chosen entry becomes the pending bookmark.
                    if (getBaseController().savedBookmark.getOffset() ==
                    	getBaseController().bookmarkNavigator.getCurrentBookmark().getOffset()
                    	&& getBaseController().savedBookmark.getFlowID() ==
                    	getBaseController().bookmarkNavigator.getCurrentBookmark().getFlowID()){
                        if (getBaseController().bookmarkState != 0)
                        	getBaseController().swapPendingState();
                    } else {
                    	getBaseController().setPendingBookmark(mIndexList.get(position));
                    }

                    AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
                    dismiss();
                }
            });

    		Button btn = (Button)findViewById(R.id.btn_index_close);
    		btn.setOnClickListener(this);

            this.setOnKeyListener(new DialogInterface.OnKeyListener() {
    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				boolean ret = false;
    				// Only the key-down event of Back is handled, so the matching key-up does not
    				// swap the pending state a second time. Back and the close button both swap
    				// before dismissing.
    				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        getBaseController().swapPendingState();
    					dismiss();
    					ret = true;
    				}
    				return ret;
    			}
    		});

    	}

    	@Override
    	public void onClick(View v) {
    	   getBaseController().swapPendingState();
    	   dismiss();
    	}

    	ArrayList<BookMark> mIndexList = null;
    }

    //Accessor Class
    public class XmdfPageAccess implements DirectionFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        public void nextPage() {
        }

        public void prevPage() {
        }

        //現在のページ
        @Override
        public int getCurrentPage() {
            return doPageAccesGetCurrentPage();
        }
        //最大のページ
        @Override
        public int getContentsMax() {
            return doPageAccessGetContentMax();
        }
        //ページジャンプ
        @Override
        public void jumpPage(double num) {
            // The slider value is truncated toward zero before the jump, so 42.9 jumps to 42.
            doPageAccessPageJump((int) num);
        }
        //per type
        @Override
        public PerType getPerType()
        {
            PerType chage_per_type= doGetPerType();
            return chage_per_type;
        }

        @Override
        public int getDispPageCount() {
            return 1;
        }
    	//向き方法
        @Override
        public Orientation getDirection()
        {
            // Direction is resolved in order. An EPUB-style book with binding 1 is vertical and
            // binding 2 horizontal, and any other binding falls through. Flow comics are vertical.
            // Otherwise the font info direction flag decides. Any exception yields
            // Orientation.NONE.
            XmdfUIBase base = AbstractXmdfActivity.getmXmdfUiBase();
            try {
                if (base.isEpubAef())
                {
                    int binding = base.getBinding();
                    if (binding == 1) {
                        return Orientation.VERTICAL;
                    }
                    if (binding == 2) {
                        return Orientation.HORIZON;
                    }
                }
                if (base.isDisplayFlowComic()) {
                    return Orientation.VERTICAL;
                }
                if (getFontInfo().getDirection())
                {
                    return Orientation.VERTICAL;
                }
                return Orientation.HORIZON;
            } catch (Exception e) {
                return Orientation.NONE;
            }
        }
    }

    /**
     * Jumps to a marker's start position after resuming the book view, then requests the
     * after-reading guidance, saves the page and notifies that drawing completed; markerRenewal
     * does nothing.
     */
    public class XmdfMarkerAccess implements MarkerFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
		public void jumpToMarker(MarkerModel markerOffset)
        {
            resumeBookView();
            setJumpToBookMarkMarker(markerOffset.getMarkerFlowId(),
                    markerOffset.getMarkerIndex(),
                    markerOffset.getMarkerStartOffset());
            AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
            AbstractXmdfActivity.getmXmdfUiBase().saveCurrentPagetoDB();
            AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
        }

        @Override
		public void markerRenewal()
        {
        }
    }

    /**
     * Completes a marker sync at once unless the book view status is 6 or a body search is active.
     * In that case it only records the request through setIsCompleteSyncMarker(true).
     */
    public class XmdfSyncMarkerAccess implements ReadModeFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public void completeSyncMarker()
        {
            if (AbstractXmdfActivity.getmXmdfUiBase().getBookViewStatus() != 6 &&
            		!AbstractXmdfActivity.getmXmdfUiBase().isSearchBody()) {
            	AbstractXmdfActivity.getmXmdfUiBase().completeSyncMarkerImpl();
            }
            else {
            	AbstractXmdfActivity.getmXmdfUiBase().setIsCompleteSyncMarker(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        Logger2.logInfo();
        // Request 1 is the settings screen. Result 1 is passed to the base class and then applied,
        // 10 is applied without it, and any other result goes to the base class and returns
        // without applying.
        if (requestCode == 1) {
            Bundle extras = (data != null) ? data.getExtras() : null;
            AbstractXmdfActivity.getmXmdfUiBase().PageRequestInfoSetWrap();

            switch (resultCode) {
            case 1:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 10:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if (extras != null) {
                // Applies the returned settings. Effect, direction and tap are written to the book
                // config, the book view is resumed, and the layout is recomputed before the pitch
                // and margin helpers, because those read PageLayoutManager.currentLayout.
                this.config = (ViewerSettings)extras.getSerializable("config");
                FontInfo info = new FontInfo();
                T_BookConfig conf = DaoFactory.getInstance(this).getBookConfig();

                this.currentEffect = this.config.pageTurnEffect;
                int effect = getEffect(this.currentEffect);
                setEffect(conf, effect);

                this.currentDirection = this.config.readingDirection;
                boolean direction = getDirection(this.currentDirection);

                setOrientation(conf, direction);
                info.setDirectionForApp(direction);

                setTap(conf, this.config.touchOperation);

                try {
                    resumeBookView();
                } catch (Exception e) {
                    onXmdfException(e);
                }

                boolean isInMultiWindow = app.prefs.ViewerSettings.readBooleanSetting(this);

                // The boolean viewer setting is passed to getScreenSize as the multi-window flag;
                // redrawBook does the same.
                ScreenSize screenSize = DeviceUtil.getScreenSize(isInMultiWindow, this);

                PageLayoutManager.setDisplayMode(config.fontSize, config.marginSize, screenSize.width, direction);
                this.setLtxLinePitchValue(info);
                this.setLtxCharPitch(info);
                this.currentMargin = this.config.marginSize;
                int margin = getMargin(this.currentMargin);
                this.setMargin(conf, margin);
                info.setMargin(margin);
                this.setLtxMargin(info);
                info.setLtxFontSizeDataInfo(AbstractXmdfActivity.getmXmdfUiBase().getFontSizeList(PageLayoutManager.currentLayout.scale));

                info.setRubyFlag(true);
                setFontInfo(info);
            }

        } else if (requestCode == 256) {
            // Request 256 asks for a page refresh on result 256, 272 or 274, and a redraw notice
            // when the result carries edit_marker set to true.
            if ((resultCode == 256)
                || (resultCode == 272)
                || (resultCode == 274)) {
                AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();
            }
            if (data != null) {
                boolean isEditMarker = data.getBooleanExtra("edit_marker", false);
                if (isEditMarker) {
                    AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Chooses the index dialog by entry count. Removing the three dialogs first forces them to be
     * rebuilt from current data. More than one entry shows the list, exactly one shows the
     * single-entry dialog, and zero entries or no index support show the not-exist dialog. Each
     * call returns true.
     */
    public class XmdfIndexAccess implements NextPageFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public boolean showIndexes()
        {
            removeDialog(DIALOG_ID_INDEX);
            removeDialog(DIALOG_ID_NOT_EXIST_INDEX);
            removeDialog(DIALOG_ID_ONLY_INDEX);
            XmdfUIBase base = AbstractXmdfActivity.getmXmdfUiBase();
            base.PageRequestInfoSetWrap();
            if (base.getmBookView().getBookConfig().indexAvailable) {
                long indexNum = getIndexNum();
                if (indexNum > 1) {
                    showDialog(DIALOG_ID_INDEX);
                }
                else if (indexNum == 1) {
                    showDialog(DIALOG_ID_ONLY_INDEX);
                }
                else {
                    Logger2.logWarn();
                    showDialog(DIALOG_ID_NOT_EXIST_INDEX);
                }
            }
            else {
                showDialog(DIALOG_ID_NOT_EXIST_INDEX);
            }
            return true;
        }

    }

    /**
     * Forwards configuration queries to the doConfigAccess* methods and ruby switching to setRuby.
     */
    public class XmdfConfigAccess implements SearchFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        public boolean isEnable(final ConfigKey key)
        {
            return doConfigAccessIsEnable(key);
        }

        public boolean isRubyed()
        {
            return true;
        }

        public void enableRuby() {
            setRuby(true);
        }

        public void disableRuby() {
            setRuby(false);
        }

        public ArrayList<ConfigValue> getViewerConfigurationElements(final ConfigKey key) {
            return doConfigAccessGetViewerConfigurationElements(key);
        }

        public ConfigValue getViewerCurrentConfiguration(final ConfigKey key) {
            return doConfigAccessGetViewerCurrentConfiguration(key);
        }

        public void setViewerConfiguration(final ConfigKey key,final ConfigValue value) {
            doConfigAccessSetViewerConfiguration(key,value);
        }

    }

    //Bookmark Accessor Class
    public class XmdfBookmarkAccess implements PrevPageFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public BookmarkModel getCurrentPos()
        {
            // Builds the current position through doBookmarkAccessGetOffset: a cell number for
            // comics, a flow position and rate for text.
            return doBookmarkAccessGetOffset();
        }

        //Bookmarkジャンプ
        @Override
        public void jumpToBookmark(BookmarkModel bookMark)
        {
            // The page request info is reset before jumping, as the other jump paths in this class
            // do.
            AbstractXmdfActivity.getmXmdfUiBase().PageRequestInfoSetWrap();
            doBookmarkAccessJumpToBookmark(bookMark);
        }

        @Override
        public BookMark getCurrentBookmark()
        {
            BookMark book = new BookMark();
            // Returns the UI base's current bookmark.
            book = AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookmark();
            return book;
        }

    }

    /**
     * Forwards search start, end and next and previous searches to the base class's text search.
     */
    public class XmdfSearchBtnAccess implements SearchBarFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public void startSearch()
        {
            startTextSearch();
        }

        @Override
        public void endSearch()
        {
            endTextSearch();
        }

        @Override
        public boolean nextSearch(String str)
        {
            return nextSearchStart(str);
        }

        @Override
        public boolean prevSearch(String str)
        {
            return prevSearchStart(str);
        }
    }

    public class XmdfShareAccess implements SettingsFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

    }

    public class XmdfJumpAccess implements ShelfFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        /**
         * Jumps to a bookmark with a page refresh and after-reading guidance requested, then reads
         * the position back and notifies that drawing completed.
         */
        @Override
        public void bookMarkJump(BookMark mark)
        {
            AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();
            AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
            getPageController().jumpToBookMark(mark);
            AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();
            AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
        }
        /**
         * Jumps by rate with a page refresh requested; unlike bookMarkJump it sends no
         * draw-complete notice.
         */
        public void pageJump(int num) {
            AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();
            getPageController().jumpByRate(num);
            AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();
        }
        @Override
        public void bookMarkModelJump(BookmarkModel bookMark) {
        }
    }

    public class XmdfContentInformationAccess implements ViewerStatusFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public ViewerStatus getViewerStatus()
        {
            // The returned status carries only the contents, after the page request info is reset.
            return doContentInformationGetViewerStatus();
        }
    }

    public class XmdfReadModeAccess implements ProgressFeature
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }
    }
    /**
     * Applies each setting change through the same steps: skip when equal to the mirror field,
     * write the book config key, recompute layout and push FontInfo where needed, persist to
     * preferences, update config and the mirror, then notify other parts.
     */
    public class XmdfFontSettingChangeAccess implements FontSizeChanger
    {
        @Override
        public boolean isEnable()
        {
            return true;
        }

        @Override
        public void changeAutoBookmark(PageEdgeState autoBookMark) {
            if (mCurrentAutoBookmarkPos != autoBookMark) {
                // Stores the new start position in preferences, updates config and the mirror, and
                // sends it to the detail config screen.
                app.prefs.ViewerSettings.INSTANCE.setStartPosition(ViewerActivity.this, autoBookMark);
                PreferenceManager2 preferenceManager = PreferenceManager2.instance;
                getSharedPreferences("viewerPreference", Context.MODE_MULTI_PROCESS).edit().commit();

        		config.pageEdgeState = autoBookMark;

                mCurrentAutoBookmarkPos = autoBookMark;

        		ViewerDetailConfigComposeActivity.sendBookmarkPosition(autoBookMark);
            }
        }
        /**
         * Reloads the settings from storage on each call, so it reflects what was last persisted
         * rather than config.
         */
        public PageEdgeState getAutoBookmark() {
            app.prefs.ViewerSettings preferences = app.prefs.ViewerSettings.INSTANCE;
            preferences.loadSettings(ViewerActivity.this);
            return preferences.startPosition;
        }

        @Override
        public void changeColorTheme(ColorTone colorTheme) {

            if (currentColorTheme != colorTheme) {

                // The theme switch and the static ColorFilterUtil.mode are set before the redraw
                // so the redraw uses the new filter.
                AbstractXmdfActivity.getmXmdfUiBase().getmXmdfSurfaceView().changeTheme();

                ColorFilterUtil.mode = ViewerActivity.this.getColorTheme(colorTheme);
                FontInfo info = new FontInfo();

                setFontInfo(info);

    	        AbstractXmdfActivity.getmXmdfUiBase().getmBookView().redraw();

                app.prefs.ViewerSettings.INSTANCE.colorMode = colorTheme;
                String key = getString(R.string.VIEWER_COLORMODE);
                PreferenceManager2.getInstance().putString(key, colorTheme.toString(), PreferenceKey.VIEWER_PREFERENCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
                Logger2.logDebug();
                Logger2.logDebug();
                app.prefs.ViewerSettings.resetViewerPrefs();
    		    config.colorTone = colorTheme;
                currentColorTheme = colorTheme;
                Bundle bundle = new Bundle();
                // The analytics value is the tone's lowercase name, for example SEPIA is logged as
                // "sepia".
                bundle.putString("select", colorTheme.toString().toLowerCase());
                AnalyticsTracker.getInstance().logEvent("set_colortheme", bundle);
	            AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();

                setBackgroundScreen();
            }

        }

        @Override
        public void changeDirectionChangeSize(Orientation direction)
        {

            // Writes direction to key 2 and key 23 as -2 when the UI base reports a spread,
            // otherwise 0. Margins are recomputed like setLtxMargin, but from the requested
            // direction itself rather than the UI base's decision.
            boolean bUseDirection = ViewerActivity.this.getDirection(direction);
            if (currentDirection != direction) {
                T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
                setOrientation(conf, bUseDirection);
                if (AbstractXmdfActivity.getmXmdfUiBase().isSpread(bUseDirection)) {
                	conf.insert(23, Integer.valueOf(-2));
                }
                else {
                	conf.insert(23, Integer.valueOf(0));
                }
                FontInfo info = new FontInfo();
                info.setDirectionForApp(bUseDirection);

                PageLayout layout = PageLayoutManager.currentLayout;
                int marginTop = (bUseDirection) ? layout.bounds.bottom : layout.bounds.marginLeft;
                int marginBottom = (bUseDirection) ? layout.bounds.top - layout.width : layout.bounds.marginRight;
                int marginLeft = (bUseDirection) ? layout.bounds.x : layout.bounds.x - layout.width;
                int marginRight = layout.bounds.y;
                LtxMarginSizeInfo[] marginSizeInfos = new LtxMarginSizeInfo[] {
                        new LtxMarginSizeInfo(marginTop, marginBottom, marginLeft, marginRight)
                };

                LtxMarginDataInfo marginDataInfo = new LtxMarginDataInfo(marginSizeInfos);
                info.setLtxMarginDataInfo(marginDataInfo);

                AbstractXmdfActivity.getmXmdfUiBase().setColumn(bUseDirection, info);
                setFontInfo(info);
                setArrowDrawable(getFontInfo().getDirection());

                app.prefs.ViewerSettings.INSTANCE.writingDirection = direction;
                String key = getString(R.string.VIEWER_WRITE_DIRECTION);
                PreferenceManager2.getInstance().putString(key, direction.toString(), PreferenceKey.VIEWER_PREFERENCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
                Logger2.logDebug();
                Logger2.logDebug();
                app.prefs.ViewerSettings.resetViewerPrefs();
    		    config.readingDirection = direction;
                currentDirection = direction;
                ViewerDetailConfigComposeActivity.sendWritingDirection(direction);
                AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();

            }
        }
        @Override
        public void changeFontChangeSize(FontSize fontSize) {

            // getFontSize returns 2 for every size, so key 1 always receives 2; the real size
            // change comes from the recomputed layout.
            int value = ViewerActivity.this.getFontSize(fontSize);
            if (currentFontSize != fontSize) {
                T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
                conf.insert(1, Integer.valueOf(value));

                int viewSize = AbstractXmdfActivity.getmXmdfUiBase().getWidth();

                int index = 0;
                // Portrait sets index to 1, so index ^ 1 passes 0 in portrait and 1 otherwise.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    index = 1;
                }

                // displayMode is stored before calculating because changeMarginChangeSize reads it
                // back. The size ordinal minus one indexes pageSizes, so a FontSize with ordinal 3
                // selects pageSizes[2].
                PageLayoutManager.displayMode = fontSize;
                int sizeIndex = fontSize.ordinal() - 1;
                int marginIndex = PageLayoutManager.filterMode.ordinal() - 1;
                PageLayout scale = PageLayoutManager.calculateLayout(viewSize,
                        PageLayoutManager.pageSizes[sizeIndex], marginIndex, index ^ 1, true);
                PageLayoutManager.currentLayout = scale;

                FontInfo info = new FontInfo();
                // The character size index is the new layout's scale narrowed to a byte; then
                // pitch, line pitch and margin are rebuilt from that layout.
                info.setCharSizeIndex((byte) scale.scale);
                setLtxCharPitch(info);
                setLtxLinePitchValue(info);
                setLtxMargin(info);
                setFontInfo(info);

                app.prefs.ViewerSettings.INSTANCE.setFontSize(ViewerActivity.this, fontSize);
                app.prefs.ViewerSettings.resetViewerPrefs();
    		    config.fontSize = fontSize;
                currentFontSize = fontSize;
                Bundle bundle = new Bundle();
                bundle.putInt("select", fontSize.ordinal());
                AnalyticsTracker.getInstance().logEvent("set_font_size", bundle);
                AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
            }
        }
        @Override
        public void changeFontKindChangeSize(FontFamily fontKind) {
			// Key 22 is true only for TUKUSHI_MINCHO. Any other family stores the gothic name and
			// uses sans-serif.
			boolean fontKindFlag = ViewerActivity.this.getFontKind(fontKind);
			if(mCurrentFontKind != fontKind) {
			    T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
			    conf.insert(22, fontKindFlag);

            	FontSkipPreferences.loadFontSkip();
            	FontInfo info = new FontInfo();

		        if(fontKind == FontFamily.TUKUSHI_MINCHO) {
		        	PreferenceEditor.putString(PreferenceManager2.getInstance(), "SETTING_FONTNAME", XmdfFontInfo.FONT_NAME_MINCHO , PreferenceKey.DL_FONT_SKIP_PREFERENCE, PreferenceKey.DL_FONT_SKIP_PREFERENCE);
		        	info.setFontName("serif");
		        }else {
		        	PreferenceEditor.putString(PreferenceManager2.getInstance(), "SETTING_FONTNAME", XmdfFontInfo.FONT_NAME_GOTHIC , PreferenceKey.DL_FONT_SKIP_PREFERENCE, PreferenceKey.DL_FONT_SKIP_PREFERENCE);
		        	info.setFontName("sans-serif");
		        }
		        setFontInfo(info);
		        app.prefs.ViewerSettings.INSTANCE.setFontType(ViewerActivity.this, fontKind);
                app.prefs.ViewerSettings.resetViewerPrefs();
			    config.fontFamily = fontKind;
	            mCurrentFontKind = fontKind;
                ViewerDetailConfigComposeActivity.sendFont(fontKind);
	            AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
			}
        }

        @Override
        public void changeMarginChangeSize(MarginSize marginSize) {
    		// getMargin maps the size to 0 to 4 for key 9. filterMode is stored before the layout
    		// is recalculated, and only line pitch and margin are rebuilt here; character pitch is
    		// left as it was.
    		int marginFlag = ViewerActivity.this.getMargin(marginSize);
    		if(currentMargin != marginSize) {
    		    T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
    		    conf.insert(9, Integer.valueOf(marginFlag));

                int viewSize = AbstractXmdfActivity.getmXmdfUiBase().getWidth();

                int index = 0;
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    index = 1;
                }

                PageLayoutManager.filterMode = marginSize;
                int sizeIndex = PageLayoutManager.displayMode.ordinal() - 1;
                int marginIndex = PageLayoutManager.filterMode.ordinal() - 1;
                PageLayoutManager.currentLayout = PageLayoutManager.calculateLayout(viewSize,
                        PageLayoutManager.pageSizes[sizeIndex], marginIndex, index ^ 1, false);

                FontInfo info = new FontInfo();
                setLtxLinePitchValue(info);
                setLtxMargin(info);
                setFontInfo(info);

                app.prefs.ViewerSettings.INSTANCE.setMargin(ViewerActivity.this, marginSize);
                app.prefs.ViewerSettings.resetViewerPrefs();
			    config.marginSize = marginSize;
	            currentMargin = marginSize;
                Bundle bundle = new Bundle();
                bundle.putInt("select", marginSize.ordinal());
                AnalyticsTracker.getInstance().logEvent("set_margin", bundle);
	            AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
    		}
        }

        @Override
        public void changePageEffect(PageTurnEffect effect) {
    		// Key 20 receives 0 for NONE, 1 for SLIDE and 2 for CURL.
    		int effectFlag = getEffect(effect);
    		if(currentEffect != effect) {
    		    T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
    		    conf.insert(20, Integer.valueOf(effectFlag));
                app.prefs.ViewerSettings.INSTANCE.pageTurnEffect = effect;
                String key = getString(R.string.VIEWER_EFFECT);
                PreferenceManager2.getInstance().putString(key, effect.toString(), PreferenceKey.VIEWER_PREFERENCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
                app.prefs.ViewerSettings.resetViewerPrefs();
			    config.pageTurnEffect = effect;
	            currentEffect = effect;
                ViewerDetailConfigComposeActivity.sendPageEffect(effect);
    		}
        }

        @Override
        public void changeTap(TouchOperation tap) {
			if(mCurrentTap != tap) {
			    T_BookConfig conf = DaoFactory.getInstance(ViewerActivity.this).getBookConfig();
			    // Key 21 stores the tap mode's ordinal, the same value setTap writes.
			    conf.insert(21, Integer.valueOf(tap.ordinal()));
	             app.prefs.ViewerSettings.INSTANCE.scrollMode = tap;
	             String key = getString(R.string.VIEWER_TAPMODE);
	             PreferenceManager2.getInstance().putString(key, tap.toString(), PreferenceKey.VIEWER_PREFERENCE);
	             PreferenceManager2.getInstance().commitPreferences(PreferenceKey.VIEWER_PREFERENCE);
	             app.prefs.ViewerSettings.resetViewerPrefs();
			     config.touchOperation = tap;
	             mCurrentTap = tap;
                 ViewerDetailConfigComposeActivity.sendTap(tap);
			}
        }
        @Override
        public void endSetting() {
        	AbstractXmdfActivity.getmXmdfUiBase().BookEffectReInit();
        }

        /**
         * These getters read the preference singleton, which can differ from config until the next
         * persisted change.
         */
        public ColorTone getColorTheme() {
            return app.prefs.ViewerSettings.INSTANCE.colorMode;
        }

        public Orientation getDirection() {
            return app.prefs.ViewerSettings.INSTANCE.writingDirection;
        }

        public FontFamily getFontKind() {
            return app.prefs.ViewerSettings.INSTANCE.fontType;
        }

        public FontSize getFontSize() {
            return app.prefs.ViewerSettings.INSTANCE.fontSize;
        }

        public MarginSize getMargin() {
            return app.prefs.ViewerSettings.INSTANCE.margin;
        }

        public PageTurnEffect getPageEffect() {
            return app.prefs.ViewerSettings.INSTANCE.pageTurnEffect;
        }

        public TouchOperation getTap() {
            return app.prefs.ViewerSettings.INSTANCE.scrollMode;
        }
    }

    private void setBackgroundScreen() {
        try
        {
            // Only in multi-window mode is the window background set. Theme colours for REVERSE
            // and SEPIA override the font info background, and the result is made opaque first.
            // Any exception is swallowed.
            if (ShelfUtil.isInMultiWindow(this)) {
                int backgroundColor = getFontInfo().getBackgroundColor();
            
                //テーマ設定を優先する
                switch (config.colorTone) {
                    case REVERSE:
                    {
                       backgroundColor = getColor(R.color.night_theme_color);
                        break;
                    }
                    case SEPIA:
                    {
                        backgroundColor = getColor(R.color.sepia_theme_color);
                        break;
                    }
                    default:
                        break;
                }

            
                int s_backgroundColor = TextPanelView.opaqueColor(backgroundColor);
                getWindow().getDecorView().getRootView().setBackgroundColor(s_backgroundColor);

            }
        }
        catch (Exception e)
        {
        }

    }

    private void setFontConfig() {
        Logger2.logInfo();

        // Writes the mirror values into the book config before opening. Key 3 is 0 here, while the
        // defaults hold 2, and font size is always 2 through getFontSize.
        int fontSize = 0;
        boolean direction = false;
        int effect = 0;
        int margin = 0;
        fontSize = getFontSize(currentFontSize);
        direction = getDirection(currentDirection);
        effect = getEffect(currentEffect);
        margin = getMargin(currentMargin);

        T_BookConfig bookconfig = DaoFactory.getInstance(this).getBookConfig();

        bookconfig.insert(1, Integer.valueOf(fontSize));
        bookconfig.insert(3, Integer.valueOf(0));

        setOrientation(bookconfig, direction);
        bookconfig.insert(4, true);
        bookconfig.insert(12, Integer.valueOf(-16777216));
        bookconfig.insert(13, Integer.valueOf(-1));

        setEffect(bookconfig, effect);

        bookconfig.insert(8, Integer.valueOf(0));
        setMargin(bookconfig, margin);
        setTap(bookconfig, mCurrentTap);
    }

    private void setFontInfo() {
		FontInfo info = new FontInfo();
		T_BookConfig bookconfig = DaoFactory.getInstance(this).getBookConfig();
        // Line and character pitch are set before the margin, and all of them read
        // PageLayoutManager.currentLayout.
        this.setLtxLinePitchValue(info);
        this.setLtxCharPitch(info);
        this.currentMargin = config.marginSize;
    	int margin = getMargin(this.currentMargin);
		this.setLtxMargin(info);
		this.setMargin(bookconfig, margin);

    	info.setMargin(margin);
		FontSkipPreferences.loadFontSkip();
		String fontName = "";
		// The font comes from the stored SETTING_FONTNAME, or from the device family through
		// getFontName when none is stored. The mincho name gives serif and the gothic name
		// sans-serif. Any other name leaves the font name empty and config.fontFamily unchanged.
		// The chosen name is written back and committed.
		String defKind = PreferenceManager2.getInstance().getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
		if(defKind.equals("")) {
			defKind = getFontName();
		}

		String minchoKind = XmdfFontInfo.FONT_NAME_MINCHO;
		String gothicKind = XmdfFontInfo.FONT_NAME_GOTHIC;
		if(defKind.equals(minchoKind)) {
		    config.fontFamily = FontFamily.TUKUSHI_MINCHO;
		    fontName = "serif";
		}else if(defKind.equals(gothicKind)){
		    config.fontFamily = FontFamily.TUKUSHI_GOTHIC;
		    fontName  = "sans-serif";
        }
		PreferenceManager2.getInstance().putString("SETTING_FONTNAME", defKind, PreferenceKey.DL_FONT_SKIP_PREFERENCE);
		PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DL_FONT_SKIP_PREFERENCE);

		info.setFontName(fontName);
        mCurrentFontKind = config.fontFamily;

		boolean direction = getDirection(currentDirection);

        setOrientation(bookconfig, direction);
        info.setDirectionForApp(direction);

        info.setRubyFlag(true);

        setFontInfo(info);


    }

    /**
     * Finishes the activity when the open-error dialog's button is pressed.
     */
    private DialogInterface.OnClickListener mOnBookOpenErrClickListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ViewerActivity.this.finish();
        }
    };

    /**
     * Cancelling the bookmark-start or password dialog finishes the activity.
     */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            ViewerActivity.this.finish();
        }
    };

    /**
     * The neutral button loads the slot 3 bookmark into mBookMark so bookOpen starts there; the
     * positive button leaves it as it was. Both continue to showPasswordDialog.
     */
    private DialogInterface.OnClickListener mStartOnClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            try
            {
                if (AlertDialog.BUTTON_NEUTRAL == which)
                {
                    mBookMark = DaoFactory.getInstance(ViewerActivity.this).getBookMarkForViewer()
                            .read(mContentsName, 3);
                }
                showPasswordDialog();
            }
            catch (Exception e)
            {
                onXmdfException(e);
            }
        }
    };

    /**
     * The positive button opens the book with the entered password, empty text being passed as
     * null; the negative button finishes the activity.
     */
    private DialogInterface.OnClickListener mPasswordOnClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            try
            {
                if (DialogInterface.BUTTON_POSITIVE == which)
                {
                    mPassword = mPassWordText.getText().toString();
                    if(mPassword != null && mPassword.length() == 0) {
                        mPassword = null;
                    }
                    bookOpen();
                }
                else if (DialogInterface.BUTTON_NEGATIVE == which)
                {
                    finish();
                }
            }
            catch (Exception e)
            {
                onXmdfException(e);
            }
        }
    };

    /**
     * Each dialog listener below pushes a new FontInfo carrying only the one value chosen.
     */
    private DialogUtil.OnFontSizeChangedListener mFontSizeChangedListener = new DialogUtil.OnFontSizeChangedListener() {
		@Override
		public void onFontSizeChanged(int fontSize) {
			FontInfo info = new FontInfo();
			info.setCharSizeIndex((byte) fontSize);
			setFontInfo(info);
		}

	};

	private DialogUtil.OnDirectionChangedListener mDirectionChangedListener =
	    new DialogUtil.OnDirectionChangedListener()
	{
        @Override
        public void onDirectionChanged(boolean direction) {
            FontInfo info = new FontInfo();
            info.setDirectionForApp(direction);
            setFontInfo(info);
		}
	};

	private DialogUtil.OnBoldFlagChangedListener mBoldFlagChangedListener =
	new DialogUtil.OnBoldFlagChangedListener() {
        @Override
        public void onBoldFlagChanged(boolean boldFlag) {
            FontInfo info = new FontInfo();
            info.setBoldFlag(boldFlag);
            setFontInfo(info);
        }
	};

	private DialogUtil.OnMagnifyRateChangedListener mMagnifyRateChangedListener =
        new DialogUtil.OnMagnifyRateChangedListener()
    {
		@Override
		public void onMagnifyRateChanged(int rate) {
			FontInfo info = new FontInfo();
			info.setMagnifyRate(rate);
			setFontInfo(info);
		}
    };

    private DialogUtil.OnColorChangedListener mColorChangedListener = new DialogUtil.OnColorChangedListener() {
		@Override
		public void onColorChanged(int color) {
			FontInfo info = new FontInfo();
			info.setForegroundColor(color);
			// The background colour is derived from the chosen foreground through
			// ViewerData.getBgColor.
			info.setBackgroundColor(ViewerData.getBgColor(color));
			setFontInfo(info);
		}
	};

	private DialogUtil.OnHorizontalFitChangedListener mHorizontalFitChangedListener =
        new DialogUtil.OnHorizontalFitChangedListener()
    {
		@Override
		public void onHorizontalFitChanged(boolean horizontalFit) {
			FontInfo info = new FontInfo();
			info.setHorizontalFitFlag(horizontalFit);
			setFontInfo(info);
		}
	};

    private DialogUtil.OnColumnChangedListener mColumnChangedListener = new DialogUtil.OnColumnChangedListener() {
		@Override
		public void onColumnChanged(int value) {
			FontInfo info = new FontInfo();
			// 負の値は中央見開き指定
			if (value < 0) {
			    info.setColumn(0 - value, true);
			}
			else {
			    info.setColumn(value, false);
			}
			setFontInfo(info);
		}
	};

	private DialogUtil.OnBookMarkJumpedListener mBookMarkJumpedListener = new DialogUtil.OnBookMarkJumpedListener() {
		@Override
		public void onBookMarkJumped(int value)
		{

			// Choices 59, 60 and 61 read viewer bookmark slots 1, 2 and 3. Any other value, or an
			// empty slot, makes no jump.
			BookMark bookmark = getBookMarkData(value);

			if (bookmark != null)
			{
			    getPageController().jumpToBookMark(bookmark);
			}
		}
	};

	private DialogUtil.OnVibeChangedListener mVibeChangedListener = new DialogUtil.OnVibeChangedListener() {
		@Override
		public void onVibeChanged(boolean isOn) {
			FontInfo info = new FontInfo();
			info.setHardwareVibrationFlag(isOn);
			setFontInfo(info);
		}
	};

	private DialogUtil.OnBackLightChangedListener mBackLightChangedListener = new DialogUtil.OnBackLightChangedListener() {
		@Override
		public void onBackLightChanged(boolean isOn) {
			FontInfo info = new FontInfo();
			info.setBacklightBlinkFlag(isOn);
			setFontInfo(info);
		}
	};

    @Override
    public void startDisplayNavigation() {
        super.startDisplayNavigation();
    }

    @Override
    public void checkDisplaySyncDialog() {
        super.checkDisplaySyncDialog();
    }

    /**
     * Forwards to notifyChangeStatus.
     */
    public void screenUpdate() {
    	notifyChangeStatus();
    }

    @Override
    public void sendIndexPage(int index)
    {
        // Always uses index entry 1. When its flow id equals the saved bookmark's flow id, a
        // non-zero bookmarkState swaps the pending state, and otherwise the page jumps and is
        // saved. A different flow id first sets the pending bookmark, then jumps and saves.
        BookMark indexInfo = AbstractXmdfActivity.getmXmdfUiBase().getIndexInfo(1L);
        if (getBaseController().savedBookmark.getFlowID() == indexInfo.getFlowID()) {
            if (getBaseController().bookmarkState != 0) {
                getBaseController().swapPendingState();
            } else {
                getPageController().jumpToBookMark(indexInfo);
                AbstractXmdfActivity.getmXmdfUiBase().saveCurrentPagetoDB();
            }
        } else {
            getBaseController().setPendingBookmark(indexInfo);
            getPageController().jumpToBookMark(indexInfo);
            AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();
            AbstractXmdfActivity.getmXmdfUiBase().saveCurrentPagetoDB();
        }
        AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
    }

    @Override
    public void softGuideKeyClickEventSet()
    {
    }

    private void setSoftGuideKey2ClickEvent()
    {
    }

    @Override
    public void jumpBookOpen()
    {
    	// The start position is chosen in order of priority. A start bookmark wins, then a start
    	// marker, and each is invalidated after use. Otherwise the slot 3 close bookmark is used,
    	// but only for SHELF and FREE_READING books. The current page is saved in every case.
    	BookmarkModel saveBookmark = getStartBookmarkInfo();
        MarkerModel saveMarker = getStartMarkerInfo();

    	if(saveBookmark != null) {
           setJumpToBookMarkMarker(saveBookmark.getFlowId(), saveBookmark.getFlowIndex(), saveBookmark.getOffset());
           invalidBookmarkMarkerInfo();
    	} else if(saveMarker != null) {

        	BookmarkModel markerInfo = new BookmarkModel();
    		markerInfo.setFlowId(saveMarker.getMarkerFlowId());
    		markerInfo.setFlowIndex(saveMarker.getMarkerIndex());
    		markerInfo.setOffset(saveMarker.getMarkerStartOffset());
        	setJumpToBookMarkMarker(markerInfo.getFlowId(), markerInfo.getFlowIndex(), markerInfo.getOffset());
    		invalidBookmarkMarkerInfo();
    	} else {
            DaoFactory daoFactory = DaoFactory.getInstance(this);
            T_BookMarkForViewer viewer = daoFactory.getBookMarkForViewer();

            BookMark autoBookMark = viewer.read(mContentsName, 3);
            if (autoBookMark != null) {
	        	if(contents != null &&
	        			(contents.shelfCategory == ShelfCategory.SHELF
	        			|| contents.shelfCategory == ShelfCategory.FREE_READING)) {
	                setJumpToBookMarkMarker(autoBookMark.getFlowID(), autoBookMark.getFlowIndex(), autoBookMark.getOffset());
	            }
            }
    	}
        AbstractXmdfActivity.getmXmdfUiBase().saveCurrentPagetoDB();
    }

    @Override
    public void moveToPage(ReadingBookModel model)
    {
        // A flow id of 0 or less means no flow position: jump by percentage when it is 0 or more,
        // otherwise stay put. Example: flow id 0 with 35 percent jumps to 35.
        resumeBookView();
        AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
        if (model.getFlowId() <= 0L) {
            if (model.getPercentage() >= 0) {
                getPageController().jumpByRate(model.getPercentage());
                AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
            }
            return;
        }
        setJumpToBookMarkMarker(model.getFlowId(), model.getFlowIndex(), model.getOffset());
        AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
    }

    private void showStartDialog()
    {
        showPasswordDialog();
    }

    /**
     * Opens directly for ZBK files, when no book is open yet, or when the protect type is not 2.
     * The password dialog appears only for an open book with protect type 2.
     */
    private void showPasswordDialog()
    {
		this.removeDialog(DIALOG_ID_BOOKMARK_START);

		if (XmdfUIBase.checkZBKFile(mContentsName)){
			// ZBKファイルの場合ここへ

            bookOpen();

            return;
		}

		if (!AbstractXmdfActivity.getmXmdfUiBase().isOpenBook()) {
            bookOpen();
		    return;
		}

    	if(getSimpleBookInfo(mContentsName).getProtectType() != 2) {
    	    bookOpen();
    	    return;
    	}
    	this.showDialog(DIALOG_ID_PASSWORD_INPUT);
    }

	@Override
	public void redrawBook() {

		// ズーム中および選択ハンドル選択時は処理させない
		if (isContentsZooming() || AbstractXmdfActivity.getmXmdfUiBase().isCharacterSelect() || AbstractXmdfActivity.getmXmdfUiBase().isCharSelectingStart() || AbstractXmdfActivity.getmXmdfUiBase().isCharSelectingEnd()) {
			return;
		}

        boolean isInMultiWindow = app.prefs.ViewerSettings.readBooleanSetting(this);

        ScreenSize screenSize = DeviceUtil.getScreenSize(isInMultiWindow, this);

        final int curHeight= screenSize.height;
        final int curWidth= screenSize.width;

        // サイズが廃棄されていた場合はこの先を行わない
        if (curWidth <= 0) {
            return;
        }

        if (curHeight <= 0) {
            return;
        }

        // リサイズされている場合のみ更新処理を行う
        if ((AbstractXmdfActivity.getmXmdfUiBase().getBaseWidth() != curWidth) || (AbstractXmdfActivity.getmXmdfUiBase().getBaseHeight() != curHeight)) {
            refreshBookView();
        }

	}

    /**
     * Comics report a zero-based cell number, so cell 1 is 0; text reports the current rate.
     */
    private int doPageAccesGetCurrentPage()
    {
        if(isComicOnly()) {
        	return getCurrentCellNumber() - 1;
        } else {
        	return getCurrentRate();
        }

    }

    /**
     * Comics report the cell count minus one, so a 20-cell book gives 19 and matches the
     * zero-based current page; text reports 100.
     */
    private int doPageAccessGetContentMax()
    {
        if(isComicOnly()) {
            return getAllCellCount() - 1;
        } else {
            return 100;
        }

    }

    private void doPageAccessPageJump(int number)
    {
        // page番号：ドラッグバーはスタート0からなので+1で調節
    	PageController page = getPageController();

    	AbstractXmdfActivity.getmXmdfUiBase().PageRequestInfoSetWrap();

        if (page != null)
        {
    		int currentRate = 0;

    		if(isComicOnly()) {
  	            // The slider is zero-based, so 9 means cell 10. The target is clamped to the cell
  	            // count: with 8 cells it becomes 8. When the target is already shown, only the
  	            // guidance toast appears.
  	            int current = (number + 1) ;

  	            currentRate = getCurrentCellNumber();

  	            if (currentRate != current) {
  	                    int max = getAllCellCount();
  	                    int targetViewCell = (current >= max) ? max : current;

  	                    Logger2.logInfo();
  	                    AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
  	                    page.jumpByCell(targetViewCell);
  	            }else {
  	                AbstractXmdfActivity.getmXmdfUiBase().displayAfterReadingGuidanceToast();
  	            }

    		} else {
    		// In text mode, a jump happens only when the requested rate differs from the current
    		// one; otherwise just the guidance toast is shown.
    		currentRate = getCurrentRate();

                if (currentRate != number)
                {
                    AbstractXmdfActivity.getmXmdfUiBase().setIsRequestCurrentPageRefresh();

                    AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
                	page.jumpByRate(number);

                	AbstractXmdfActivity.getmXmdfUiBase().getCurrentBookMark();

                	AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
                }
                else
                {
                    AbstractXmdfActivity.getmXmdfUiBase().displayAfterReadingGuidanceToast();
                }
    		}
        }
        else
        {
           System.out.println("PageController is null!");
        }
    }

    private void doBookmarkAccessJumpToBookmark(BookmarkModel bookmarkOffset) {

    	resumeBookView();
    	AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);

    	// Comics jump by the stored page number. Text uses the flow position when the flow id is
    	// positive, otherwise the ratio truncated to an int.
    	if(isComicOnly()) {
    		getPageController().jumpByCell(bookmarkOffset.getPageNo());
    	} else {
        	long flowId = bookmarkOffset.getFlowId();
    		long flow  = bookmarkOffset.getFlowIndex();
                if (flowId > 0) {
                    setJumpToBookMarkMarker(flowId, flow, bookmarkOffset.getOffset());
                    AbstractXmdfActivity.getmXmdfUiBase().notifyDrawComplete();
                }
                else {
                	getPageController().jumpByRate((int) bookmarkOffset.getRatio());
                }
    	}


    }

    private BookmarkModel doBookmarkAccessGetOffset() {

        BookmarkModel offset = new BookmarkModel();
        int pageNo = 0;
        double ratio = 0;

        if(AbstractXmdfActivity.getmXmdfUiBase().isComic()) {
        	int current = getCurrentCellNumber();
            pageNo = current;
            // The numerator is converted to double before dividing. Cell 5 of 9 gives 400 / 8 =
            // 50.0 and cell 3 of 9 gives 25.0. A one-cell book gives 0 / 0, which in double
            // arithmetic is NaN.
            ratio = ((double) ((current - 1) * 100 ) /(getAllCellCount() - 1 ));

        } else {
            // In text mode, the page number and ratio are both the current rate, and the flow
            // fields come from the current bookmark.
            pageNo = getCurrentRate();
            ratio = pageNo;

            mCurrentBookmark = getBookMark();
            long flowId = mCurrentBookmark.getFlowID();
            long flow = mCurrentBookmark.getFlowIndex();
            long offsetBook = mCurrentBookmark.getOffset();

            offset.setFlowId(flowId);
            offset.setFlowIndex(flow);
            offset.setOffset(offsetBook);
        }

        offset.setContentsID(contents.getContentsID());
        offset.setBookmarkName(getTimeData());
        offset.setPageNo(pageNo);
        offset.setRatio(ratio);
        return offset;

    }

    // 日付記録
    private String getTimeData() {
        // Formats the current time as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone;
        // it becomes the bookmark's name.
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    private ViewerStatus doContentInformationGetViewerStatus() {

    	AbstractXmdfActivity.getmXmdfUiBase().PageRequestInfoSetWrap();
    	ViewerStatus status = new ViewerStatus();
        status.contents = contents;
        return status;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        try {
            // フォーカスがない状態ならショートカットを受け取らない
            if(!hasWindowFocus()){
                return super.onKeyDown(keyCode, event);
            }
            if (executeShortcut(keyCode,event)){
                return true;
            }
        } catch (Exception e) {
            onXmdfException(e);
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean executeShortcut(int keyCode, KeyEvent event) {
        // Only Alt combinations are shortcuts. Up and down jump to the top and end when page jumps
        // are enabled. Left and right press page down and page up on comic pages. Anything else
        // returns false so the base class handles the key.
        if(event.isAltPressed()){
            switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
                if(isEnablePageJump()){
                    getPageController().jumpToTop();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(isEnablePageJump()){
                    getPageController().jumpToEnd();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(isShowingComicPage()){
                    getKeyController().pressPageDownKey(false, true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(isShowingComicPage()){
                    getKeyController().pressPageUpKey(false, true);
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * Only HORIZON gives false; NONE and every other orientation count as vertical.
     */
    private boolean getDirection(Orientation direction) {

        boolean result = true;
        switch(direction) {
           case HORIZON:
               result = false;
               break;
           default:
               result = true;
               break;
        }

        return result;
    }

    // どのサイズでも同じインデックスを返す
    private int getFontSize(FontSize fontSize) {
        switch(fontSize) {
           default:
               return 2;
        }
    }

    /**
     * True only for TUKUSHI_MINCHO; this is the flag written to key 22.
     */
    private boolean getFontKind(FontFamily fontKind) {
	    boolean result = false;
	    switch(fontKind) {
	       case TUKUSHI_MINCHO:
	           result = true;
	           break;
	       default:
	           result = false;
	           break;
	    }
	    return result;
    }

    /**
     * Maps NARROWEST to WIDEST onto 0 to 4. STANDARD and any other value give 2.
     */
    private int getMargin(MarginSize marginSize) {
        int margin = 2;
    	switch(marginSize) {
        case MARGIN_NARROWEST:
            margin = 0;
            break;
        case MARGIN_NARROW:
            margin = 1;
            break;
        case MARGIN_WIDE:
            margin = 3;
            break;
        case MARGIN_WIDEST:
            margin = 4;
            break;
        default:
            margin = 2;
            break;
    	}

    	return margin;
    }

    /**
     * NONE and any unlisted effect give 0, SLIDE 1 and CURL 2.
     */
    private int getEffect(PageTurnEffect effect) {
        int type = 0;
        switch(effect) {
        case NONE:
            type = 0;
            break;
        case SLIDE:
            type = 1;
            break;
        case CURL:
            type = 2;
            break;
        default:
            type = 0;
            break;
        }
        return type;
    }

    /**
     * Index numbers run from 1 to count inclusive. Entries the core returns as null are skipped,
     * so the list can be shorter than count.
     */
    private ArrayList<BookMark> getIndexList(long count) {
        ArrayList<BookMark> list = new ArrayList<BookMark>();
        XmdfUIBase base = AbstractXmdfActivity.getmXmdfUiBase();
        for (long index = 1L; index <= count; index++) {
            BookMark indexInfo = base.getIndexInfo(index);
            if (indexInfo != null) {
                list.add(indexInfo);
            }
        }
        return list;
    }

    /**
     * This helper and the three below return 0 for true and 1 for false, the list position the
     * settings dialogs use.
     */
    private int getDirectionIndex(boolean row) {
        int index = 0;
        if(row) {
            index = 0;
        }else {
            index = 1;
        }
        return index;
    }

    private int getBoldFlagIndex(boolean boldFlag) {
        int index = 0;
        if(boldFlag) {
            index = 0;
        }else {
            index = 1;
        }
        return index;
    }

    private int getHorizontalFitIndex(boolean horizontalFit) {
        int index = 0;
        if(horizontalFit) {
            index = 0;
        }else {
            index = 1;
        }
        return index;
    }

    private int getRubyIndex(boolean rubyFlag) {
    	int index = 0;
    	if(rubyFlag) {
    		index = 0;
    	}else {
    		index = 1;
    	}
    	return index;
    }

    /**
     * The three setters below write the effect to key 20, the direction flag to key 2 and the tap
     * ordinal to key 21.
     */
    private void setEffect(T_BookConfig bookconfig,int effect) {
        bookconfig.insert(20, Integer.valueOf(effect));
    }

    private void setOrientation(T_BookConfig bookconfig,boolean orientation) {
        bookconfig.insert(2, orientation);
    }

    private void setTap(T_BookConfig bookconfig,TouchOperation tap) {
        bookconfig.insert(21, Integer.valueOf(tap.ordinal()));
    }

    private void setRuby(boolean isRuby)
    {
    }

    /**
     * Positions 59, 60 and 61 map to bookmark slots 1, 2 and 3; any other value returns null.
     */
    private BookMark getBookMarkData(final int index)
    {
    	BookMark mark = null;
    	switch(index) {
    	case 59:
    		mark = DaoFactory.getInstance(this).getBookMarkForViewer()
            .read(mContentsName, 1);
    		break;
    	case 60:
    		mark = DaoFactory.getInstance(this).getBookMarkForViewer()
            .read(mContentsName, 2);
    		break;
    	case 61:
    		mark = DaoFactory.getInstance(this).getBookMarkForViewer()
            .read(mContentsName, 3);
    		break;
    	default:
    		mark = null;
    		break;
    	}
    	return mark;
    }

    /**
     * Zooming is reported whenever the scalable view is visible, which makes redrawBook skip its
     * resize check.
     */
    @Override
    public boolean isContentsZooming() {
    	return AbstractXmdfActivity.getmXmdfUiBase().isScalableViewVisible();
	}

    @Override
    public byte isSetScrollLayoutView() {
        return 1;
    }

}
