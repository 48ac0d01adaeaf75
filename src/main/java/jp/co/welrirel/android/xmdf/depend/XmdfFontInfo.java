/*
 * Holds one shared instance that picks a Typeface for a requested font name and caches, per font
 * size, a reduced text size and a baseline measured with Paint font metrics. A name is used if a
 * font file was registered under it, otherwise the stored font preference maps to serif,
 * sans-serif or the empty name. A change of the chosen name clears the size caches and rebuilds a
 * static table of family names. Callers that need the same font over several calls wrap them in
 * fontLockStart and fontLockEnd, which freeze all updates.
 */
package jp.co.welrirel.android.xmdf.depend;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import app.display.DeviceUtil;
import app.display.FontFamily;

import app.prefs.FontSkipPreferences;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * フォントサイズ、ベースライン、半角フォントフラグ、フォント情報を保持するクラス
 */
public class XmdfFontInfo {

	public static final int FONT_MINCHOU = 1;
	public static final int FONT_GOTHIC = 2;
	public static final int FONT_NOTHING = 0;

	public static final int PART_BODY = 0;
	public static final int PART_OTHER = 1;


	/**
	 * フォント情報
	 */
	public class FontFileSet {
		private String mFontFilePath;
		private String mFontName;

		/**
		 * Loaded on first getTypeface and then cached, including the DEFAULT fallback, so the file
		 * is opened at most once.
		 */
		private Typeface mTypeface;


	    private FontFileSet(String fontName, String path){
	    	mFontName = fontName;
	    	mFontFilePath = path;
	    }

	    /**
	     * Falls back to Typeface.DEFAULT and caches it when the path is empty, the file does not
	     * exist, or createFromFile yields null.
	     */
	    private Typeface getTypeface(){
	    	if (mTypeface == null) {
    			File file = null;
    			if (!TextUtils.isEmpty(mFontFilePath)){
    				file = new File(mFontFilePath);
    				if (file.exists()) {
    			    	mTypeface = Typeface.createFromFile(file);
    			    	if (mTypeface != null){
    			    		return mTypeface;
    			    	}
    				}
    			}
		    	mTypeface = Typeface.DEFAULT;
	    	}
	    	return mTypeface;
	    }

	    public static String getFontName(FontFileSet set){
	    	return set.mFontName;
	    }

	    public static Typeface getTypefaceOf(FontFileSet set){
	    	return set.getTypeface();
	    }


	}

	public class FontFileSetList {
		private ArrayList<FontFileSet> mList = new ArrayList<FontFileSet>();
		/**
		 * Kept equal to mList.size() after every add and clear, and lookups loop up to this count.
		 */
		private int mArraySize;

		private FontFileSetList(){
		}

		/**
		 * すべてのフォントセットのフォント名からインデックスを取得します
		 * @param fontName フォント名
		 * @return インデックス
		 */
		public int getIdxByFontName(String fontName){
			// Returns the index of the first match, so when a name is registered twice the earlier
			// entry wins; null or an unknown name gives -1.
			int ret = -1;

			if (fontName == null){
				return ret;
			}

			for (int i = 0; i < mArraySize; i++){
				if (fontName.equals(FontFileSet.getFontName(mList.get(i)))){
					ret = i;
					break;
				}
			}
			return ret;
		}

		/**
		 * 指定フォント名のフォントセットを返します
		 * @param fontName フォント名
		 * @return フォントセット
		 */
		private FontFileSet getFontFileSetByName(String fontName){
			int idx = getIdxByFontName(fontName);
			FontFileSet set = null;
			if (idx != -1){
				set = mList.get(idx);
			}
			return set;
		}

		/**
		 * フォントセットを登録します
		 * @param fontName フォント名
		 * @param path フォントファイルパス
		 */
		public void add(String fontName, String path){
			// Duplicate names are not merged, and registering does not touch the size caches or
			// the current typeface.
			mList.add(new FontFileSet(fontName, path));
			mArraySize = mList.size();
		}

	    /**
	     * 指定フォント名のフォントセットをクリアします
	     */
		public void clearFontFileList(String fontName){
			// After a removal i is stepped back so the element that moved into slot i is also
			// checked, which removes every entry with this name.
			for (int i = 0; i < mList.size(); i++){
				if (FontFileSet.getFontName(mList.get(i)).equals(fontName)){
					mList.remove(i);
					i--;
				}
			}
			mArraySize = mList.size();
		}

		public int size(){
			return mArraySize;
		}

		/**
		 * An unregistered name returns Typeface.DEFAULT without opening any file.
		 */
		public Typeface getTypefaceFromList(String fontName){
			if (isContainsFontName(fontName)){
				return FontFileSet.getTypefaceOf(getFontFileSetByName(fontName));
			} else {
				return Typeface.DEFAULT;
			}
		}

		public boolean isContainsFontName(String fontName){
			return (getIdxByFontName(fontName) != -1);
		}
	}

	/** フォントサイズ修正後のリスト */
	private int[] mReviseFontSizeList;
	/** ベースラインのリスト */
	private float[] mBaseLineList;
	/** 読み込み済みファイルのセットリスト */
	private FontFileSetList mFontFileSetList;

	/**
	 * Name currently in effect: empty at start, and any change to it clears the size caches.
	 */
	private String mSettingFontName;
	/**
	 * Candidate name worked out in upDateSettingFontName before it is compared with
	 * mSettingFontName.
	 */
	private String mUsableFontName;

	/** フォントサイズリストの初期値*/
	private static final int FONT_SIZE_LIST_INIT = -1;

	/** フォントサイズ修正最大回数 */
	private static final int FONT_REVISE_MAX_CONT = 255;

	/** 最大のフォントサイズ */
	private static final int MAX_FONT_SIZE = 256;

	/** 最小のフォントサイズ */
	private static final int MIN_FONT_SIZE = 8;

	/** 変換テーブル */
	private static String mFontTable[][];

	/** フォントリストの個数 */
	private static final int FONT_SIZE_LIST_NUM = MAX_FONT_SIZE + 1;

	/** 修正後のフォントサイズ */
	private int mFontReviseSize;
	/** ベースライン */
	private float mBaseLine;
	/** FontMetrics */
	private Paint.FontMetrics mMetrics;
	/** カウンタ */
	private int mConter;
	/** Paint */
	private Paint mPaint;
	/** フラグ */
	private boolean mFontUpdateFlag;
	/** インスタンス */
	private static XmdfFontInfo mInstance;
	/** ファイルをセットするフォント リスト */
	public static final String FILENAME_USER_FONTNAME[];
	
	private Typeface mSettingTypeface;

	public static final String FONTNAME_SERIF = "serif";
	public static String FONT_NAME_MINCHO;

	
	public static final String FONTNAME_SANS_SERIF = "sans-serif";
	public static String FONT_NAME_GOTHIC;
	
	private Context mContext = null;

	static {

        // A missing bundle or key throws MissingResourceException while the class is being
        // initialized.
        final ResourceBundle resBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

		FONT_NAME_MINCHO = resBundle.getString("TUKUSHI_MINCHO_FONTNAME").trim();

		FONT_NAME_GOTHIC = resBundle.getString("TUKUSHI_GOTHIC_FONTNAME").trim();

		FILENAME_USER_FONTNAME = new String[]{
				FONT_NAME_MINCHO,
				FONTNAME_SERIF,
				FONT_NAME_GOTHIC,
				FONTNAME_SANS_SERIF
		};

		// Created eagerly during class initialization, so getInstace returns a ready instance.
		mInstance = new XmdfFontInfo();
	}


	/**
	 * コンストラクター
	 *
	 */
	private XmdfFontInfo(){
		// The caches have 257 slots indexed directly by font size, but checkFontIdxBounds only
		// ever reaches slots 8 to 256.
		mPaint = new Paint();
		mFontFileSetList = new FontFileSetList();
		mReviseFontSizeList = new int[FONT_SIZE_LIST_NUM];
		mBaseLineList = new float[FONT_SIZE_LIST_NUM];
		mSettingFontName = "";
		mUsableFontName = null;
		mFontUpdateFlag = true;
		// initSizeArray also reads the font preference and builds the family table, so this runs
		// as part of class initialization.
		initSizeArray();
		clearTypeface();
	}

	/**
	 * フォントファイルがセットされていることを確認します
	 * @return 　比較結果
	 */
	public boolean isAlreadySet(){
		return (mFontFileSetList.size() != 0)? true : false;
	}

	/**
	 * インスタンス取得
	 * @return　XmdfFontInfo インスタンス
	 */
	public static XmdfFontInfo getInstace(){
		return mInstance;
	}

	/**
	 * ベールラインのインデックスを最大、最小値内にします
	 * @param size　インデックス
	 * @return インデックス
	 */
	private int checkFontIdxBounds(int size) {
		// Clamps to 8..256: 300 becomes 256 and 4 becomes 8, so every size below 8 shares slot 8
		// and reuses whatever value was stored there first.
		int ret = size;
		if (ret > MAX_FONT_SIZE){
			ret = MAX_FONT_SIZE;
		} else if (ret < MIN_FONT_SIZE){
			ret = MIN_FONT_SIZE;
		}
		return ret;
	}

	/**
	 * ベースラインのリストにセットされているベースラインを取得します
	 * @param size　インデックス
	 * @return ベースライン
	 */
	private float getBaseLineFromList(int size){

		int idxFontSize = checkFontIdxBounds(size);
		return mBaseLineList[idxFontSize];
	}

	/**
	 * フォントサイズ（ユーザー定義）から、実際にセットするサイズを取得します
	 * @param size フォントサイズ
	 * @return フォントサイズ
	 */
	private int getReviseFontSizeFromList(int size){

		int idxFontSize = checkFontIdxBounds(size);
		return mReviseFontSizeList[idxFontSize];
	}

	/**
	 * 同期処理
	 * @param typefaceName Typefaceタイプ
	 * @param fontSize フォントサイズ
	 */
	public void fontLockStart(String typefaceName, int fontSize){
		upDate(typefaceName, fontSize);
		// Set after the update so the values for this font and size are in the cache before they
		// are frozen.
		mFontUpdateFlag = false;
	}

	/**
	 * 同期処理
	 * @param typefaceName Typefaceタイプ
	 */
	public void fontLockStart(String typefaceName){
		upDateSettingFontName(typefaceName);
		mFontUpdateFlag = false;
	}

	/**
	 * 同期処理解除
	 */
	public void fontLockEnd(){
		// Lets the next lookup resolve the font name and compute missing sizes again.
		mFontUpdateFlag = true;
	}

	/**
	 * Typefaceセットのためのフォントアップデートを行う
	 * @param typefaceName Typefaceタイプ
	 * @param fontSize フォントサイズ
	 */
	private void upDate(String typefaceName, int fontSize){

		if (mFontUpdateFlag == false){
			return;
		}


		upDateSettingFontName(typefaceName);

		// -1 marks a slot not yet computed for the current font name.
		if (getReviseFontSizeFromList(fontSize) == -1 || getBaseLineFromList(fontSize) == -1){

			if (mPaint.getTypeface() != mSettingTypeface){
				mPaint.setTypeface(mSettingTypeface);
			}
			mPaint.setAntiAlias(true);

			//指定フォントサイズから修正を開始
			mFontReviseSize = fontSize;

			//フォントサイズの修正
			for (mConter = 0; mConter < FONT_REVISE_MAX_CONT; mConter++) { //255回
				// Shrinks the text size by 1 from the requested size until descent - ascent -
				// leading fits within it, for at most 255 tries and never below 1: if size 20
				// measures 23.4 tall and 19 measures 22.2, it keeps going down to the first size
				// that measures 20 or less.
				mPaint.setTextSize(mFontReviseSize);
				//フォントメトリックスの取得
				mMetrics = mPaint.getFontMetrics();

				float height = mMetrics.descent - mMetrics.ascent - mMetrics.leading;
				if (height <= fontSize) {
					break;
				}
				mFontReviseSize--;

				if (mFontReviseSize <= 0){
					mFontReviseSize = 1;
					break;
				}
			}

			// ascent and top are negative offsets above the baseline, and this keeps the larger of
			// the two, from the metrics of the last size measured.
			mBaseLine = (mMetrics.ascent < mMetrics.top ? mMetrics.top : mMetrics.ascent);

			// Both caches are keyed by the requested size after clamping, not by the reduced size.
			setReviseFontSizeToList(fontSize, mFontReviseSize);
			setBaseLineToList(fontSize, mBaseLine);
		}
	}

	/**
	 * Typeface定数から読み込み済フォントを読み込みます<br>
	 * まだ読み込まれていない場合デフォルトのanroid標準フォントセットします
	 *
	 * @param typefaceName Typefaceタイプ
	 */
	private void upDateSettingFontName(String typefaceName){

		if (!mFontUpdateFlag){
			return;
		}

		// Skips the work when the same name is already in effect with a typeface loaded: after
		// "serif" is chosen a request for "serif" returns here, but null only matches while the
		// chosen name is empty.
		if ((typefaceName == null && mSettingFontName.equals("") && mSettingTypeface != null)
				|| (typefaceName != null && typefaceName.equals(mSettingFontName) && mSettingTypeface != null)){
			return;
		}

		// A registered name is used as it stands, while null is never found and goes to the
		// preference branch.
		if (mFontFileSetList.isContainsFontName(typefaceName)){
			mUsableFontName = typefaceName;
		} else {
			FontSkipPreferences.loadFontSkip();
		    String fontName = PreferenceManager2.getInstance().getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
			if (fontName.equals(FONT_NAME_GOTHIC)){
		    	mUsableFontName = FONTNAME_SANS_SERIF;
		    } else if (fontName.equals(FONT_NAME_MINCHO)){
		    	mUsableFontName = FONTNAME_SERIF;
		    	} else {
				mUsableFontName = "";
			}
		}

		// Only a real name change wipes the caches and rebuilds the table, so repeating the same
		// name keeps the computed sizes.
		if (!mUsableFontName.equals(mSettingFontName)){
			mSettingFontName = mUsableFontName;
			initSizeArray();
		}

		// Reloaded on every pass that gets this far, and a name with no registered file gives
		// Typeface.DEFAULT.
		mSettingTypeface = mFontFileSetList.getTypefaceFromList(mSettingFontName);
	}

	/**
	 * ベールラインをセットします
	 * @param size 　インデックス
	 * @param baseLine ベースライン
	 */
	private void setBaseLineToList(int size, float baseLine){
		int idxFontSize = checkFontIdxBounds(size);
		mBaseLineList[idxFontSize] = baseLine;
	}

	/**
	 * フォントサイズ（ユーザー定義）から、実際にセットするサイズををセットします
	 * @param designatedsize 　インデックス
	 * @param reviseSize フォントサイズ
	 */
	private void setReviseFontSizeToList(int designatedsize, int reviseSize){

		int idxFontSize = checkFontIdxBounds(designatedsize);
		 mReviseFontSizeList[idxFontSize] = reviseSize;
	}

	/**
	 * インスタンスを初期化します
	 */
	public static void init(){
		// An existing instance keeps its registered font files and chosen name, but dropping the
		// typeface forces the next lookup past the early return in upDateSettingFontName.
		if (mInstance == null){
			mInstance = new XmdfFontInfo();
		} else {
			mInstance.initSizeArray();
			mInstance.clearTypeface();
		}
	}
	/**
	 * サイズ用コレクションを初期化
	 */
	private void initSizeArray(){
		//ベースライン初期化
		for (int i = 0; i < FONT_SIZE_LIST_NUM; i++) {
			mReviseFontSizeList[i] = FONT_SIZE_LIST_INIT;
			mBaseLineList[i] = FONT_SIZE_LIST_INIT;
		}
		// Row 0 holds the kanji names and row 1 the others, as getFontTableValue reads them; when
		// the preference matches neither font every cell stays null.
		mFontTable = new String[2][3];

		FontSkipPreferences.loadFontSkip();
	    String fontName = PreferenceManager2.getInstance().getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
		if (fontName.equals(FONT_NAME_MINCHO)) {
			mFontTable[0][0] = FONTNAME_SERIF;
			mFontTable[0][1] = FONTNAME_SERIF;
			mFontTable[0][2] = FONTNAME_SERIF;
			mFontTable[1][0] = FONTNAME_SERIF;
			mFontTable[1][1] = FONTNAME_SERIF;
			// With FontFamily.ALL one cell of row 1 takes the other family: cell [1][2] for the
			// mincho preference, and cell [1][1] for the gothic branch below.
			if (DeviceUtil.getFontFamily() == FontFamily.ALL){
				mFontTable[1][2] = FONTNAME_SANS_SERIF;
			} else {
				mFontTable[1][2] = FONTNAME_SERIF;
			}
		} else if (fontName.equals(FONT_NAME_GOTHIC)) {
			mFontTable[0][0] = FONTNAME_SANS_SERIF;
			mFontTable[0][1] = FONTNAME_SANS_SERIF;
			mFontTable[0][2] = FONTNAME_SANS_SERIF;
			mFontTable[1][0] = FONTNAME_SANS_SERIF;
			if (DeviceUtil.getFontFamily() == FontFamily.ALL){
				mFontTable[1][1] = FONTNAME_SERIF;
			} else {
				mFontTable[1][1] = FONTNAME_SANS_SERIF;
			}
			mFontTable[1][2] = FONTNAME_SANS_SERIF;
		}
	}

	/**
	 * ベースラインを返します
	 * @param typefaceName Typeface定数名
	 * @param fontSize フォントサイズ
	 * @return ベースライン
	 */
	public float getBaseLine(String typefaceName, int fontSize){
		// While updates are frozen this can return -1 for a size never computed under the current
		// font.
		upDate(typefaceName, fontSize);
		return getBaseLineFromList(fontSize);
	}

	/**
	 * 設定されたフォントサイズを返します
	 * @param typefaceName Typeface定数名
	 * @param fontSize フォントサイズ
	 * @return 設定されたフォントサイズ
	 */
	public int getReviseSize(String typefaceName, int fontSize){
		// While updates are frozen this can return -1 for a size never computed under the current
		// font.
		upDate(typefaceName, fontSize);
		return getReviseFontSizeFromList(fontSize);
	}

	/**
	 * 設定されたTypefaceに読み込まれたフォントファイルを適用させします
	 * @param typefaceName Typeface定数名
	 * @return 設定されたTypeface
	 */
	public Typeface getTypeface(String typefaceName){
		// While updates are frozen this returns the typeface chosen before freezing, whatever name
		// is passed.
		upDateSettingFontName(typefaceName);
		return mSettingTypeface;
	}

	/**
	 * Typefaceを取得する際に文字幅を固定するかどうか<br>
	 * 読み込まれるフォントは一定とします
	 * @param typefaceName Typeface定数名
	 * @return true　半角固定の場合 <br/> false　半角可変の場合
	 */
	public boolean getFontPitchFlag(String typefaceName){
		// Returns true for every name, since the argument is not read.
		return true;
	}

	 /**
	 *
	 * フォント定数によって参照テーブルを変更します
	 * @param byKanjiTypeface Typeface定数(true/false)
	 * @param currentArrayIndex 配列インデックス
	 * @return フォント名
	 */
	public static final String getFontTableValue(boolean byKanjiTypeface, int currentArrayIndex){
		// The table is static, is rebuilt each time the caches are reset, and accepts only column
		// indexes 0 to 2.
		int i = (byKanjiTypeface)?0:1;
		return mFontTable[i][currentArrayIndex];
	}

	/**
	 *フォント名とフォントファイルパスのセットを登録します。
	 *
	 * @param fontName フォント名
	 * @param filePath フォントファイルパス
	 */
	public void addFontFileSetList(String fontName, String filePath){
		// A name already in effect keeps its cached typeface until init clears it, even after a
		// file is registered for it.
		mFontFileSetList.add(fontName, filePath);
	}

	/**
	 *指定フォント名のフォントセットをクリアします。
	 * @param fontName クリアするフォント名
	 */
	public void clearFontFileSetList(String fontName){
		mFontFileSetList.clearFontFileList(fontName);
	}

	/**
	 *設定中のTypefaceをクリアします
	 */
	private void clearTypeface(){
		mSettingTypeface = null;
	}

	/**
	 * 設定するTypefaceのフォント定数名がセットしたカンマ区切りの中にあるかどうかを判定します<br>
	 * 存在すれば該当のフォント名を返します<br>
	 * 存在しなければnullを返します
	 *@param typefaceName 取得するフォント
	 *@return フォント名
	 */
	public String getUsableFontName(String typefaceName){
		// Returns the first comma-separated entry that has a registered file, in order, with no
		// trimming: for "A,serif" with only serif registered it returns "serif", but " serif" with
		// a leading space would not match.
		if (TextUtils.isEmpty(typefaceName)){
			return null;
		}
		String fontNames[] = typefaceName.split(",");
		for (int i = 0; i < fontNames.length; i++){
			if (fontNames[i] != null){
				if (mFontFileSetList.isContainsFontName(fontNames[i])){
					return fontNames[i];
				}
			}
		}
		return null;
	}

	public void setContext(Context context){
		mContext = context;
	}
}
