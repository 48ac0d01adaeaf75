/*
 * Keeps reader display settings as integer key/value rows through T_BookConfigDao and turns them
 * back into a FontInfo. Insert keeps one row per key by deleting the key's old row and inserting
 * the new one inside a DAO transaction. Boolean settings are stored as VALUE_TRUE_INT or
 * VALUE_FALSE_INT. read() walks every stored row and hands each recognised key to the matching
 * FontInfo setter. One extra key, the int maximum, records whether network dictionary icons have
 * already been inserted; it has no case in the FontInfo mapping.
 */
package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookConfigDao;

/**
 * T_BookConfigのアクセッサクラス
 *
 */
public class T_BookConfig {

	/*
	 * Key定義
	 */
	/* 文字サイズインデックス */
	public static final int KEY_SIZE = 1;
	/* 進行方向 */
	public static final int KEY_DIRECTION = 2;
	/* 行ピッチ */
	public static final int KEY_LINE_PICTCH = 3;
	/* ルビ表示 */
	public static final int KEY_RUBY = 4;
	/* 網掛け表示 */
	public static final int KEY_BOLD = 5;
	/* 画像フィング */
	public static final int KEY_FIT = 6;
	/* モーティ表示 */
	public static final int KEY_MOTITYPE = 7;
	/* 文字ピッチ */
	public static final int KEY_CHAR_PITCH = 8;
	/* マージン */
	public static final int KEY_MARGIN = 9;
	/* 拡大率 */
	public static final int KEY_MAGNIFY = 10;
	/* バイブレーション */
	public static final int KEY_HARDWARE_VIB = 11;
	/* 文字色 */
	public static final int KEY_FG_COLOR = 12;
	/* 背景色 */
	public static final int KEY_BG_COLOR = 13;
	/* リンク色 */
	public static final int KEY_LK_COLOR = 14;
	/* バックライト */
	public static final int KEY_BACKLIGHT = 15;
	/* テロップ */
	public static final int KEY_TELOP_RATE = 16;
	/* 音量 */
	public static final int KEY_VOLUME = 17;
	/* マーカー色 */
	public static final int KEY_MARK_COLOR = 18;
	/* 見開き */
	public static final int KEY_HORIZONTAL_FIT = 19;
	/* エフェクト表示 */
	public static final int KEY_EFFECT_KIND = 20;
	/* タップの種類 */
	public static final int KEY_TAP = 21;
	/* フォントの種類 */
	public static final int KEY_FONT_KIND = 22;
	/* 段組設定 */
	public static final int KEY_COLUMN = 23;

	/** network辞書アイコンを挿入済みか否かのkey */
	private static final int KEY_INSER_NET_DICT_COMPLETE = 0x7FFFFFFF; // intの最大値

	/* 一時変数用の値 */
	/** 正 */
	public static final int VALUE_TRUE_INT = 1;
	/** 否 */
	public static final int VALUE_FALSE_INT = 0;

	/** BookConfigDao */
	private T_BookConfigDao mBookConfigDao = null;

	/**
	 * The constructor.
	 * @param db SQLiteDatabase
	 */
	public T_BookConfig(final SQLiteDatabase db){
		mBookConfigDao = new T_BookConfigDao(db);
	}

	/**
	 * 設定値を登録する。<br>
	 *
	 * @param key 登録する項目を表すキー
	 * @param value 登録する値
	 * @return 列のID
	 */
	public long insert(final int key, final Integer value){
		long result = 0;
		/* begin */
		mBookConfigDao.begin();

		// Deleting first keeps one row per key. If delete or insert throws, commit is skipped,
		// while end in the finally block still closes the transaction begun above.
		try{
			/* delete */
			delete(key);
			/* insert */
			result = mBookConfigDao.insert(key, value);
			/* commit */
			mBookConfigDao.commit();
		}finally{
			/* end */
			mBookConfigDao.end();
		}
		return result;
	}

	/**
	 * 指定したキーに対応する値を読み込む。<br>
	 *
	 * @param key 読み込むキー
	 * @return 読み込めた値(int型)
	 */
	public int read(final int key){
		// Returns the DAO's raw integer for the key with no boolean conversion, unlike
		// readBoolean.
		return mBookConfigDao.read(key);
	}

	/**
	 * T_BookConfigに保存されている値をFontInfoクラスに読み込む。<br>
	 *
	 * @return FontInfoクラス
	 */
	public FontInfo read(){
		FontInfo fontInfo = null;
		// getFontInfo closes the cursor it is given, so this method leaves no cursor open.
		Cursor cursor = mBookConfigDao.readAll();
		fontInfo = getFontInfo(cursor);
		return fontInfo;
	}

	/**
	 * とりあえずboolean値は全部int型で保存する。<br>
	 * @param key 読み込むキー
	 * @param flag 設定するフラグ
	 * @return 列のID
	 */
	public long insert(final int key, final boolean flag){
		// true becomes 1 and false becomes 0, then the Integer overload does the transactional
		// replace.
		int boolValue = getBool(flag);
		return insert(key, boolValue);
	}

	/**
	 * boolean型をint型に読み替える。<br>
	 * @param flag フラグ
	 * @return int値
	 */
	private static int getBool(final boolean flag){
		int ret;
		if(flag){
			ret = VALUE_TRUE_INT;
		}else{
			ret = VALUE_FALSE_INT;
		}
		return ret;
	}

	/**
	 * int型をboolean型に読み替える。<br>
	 * @param flag フラグ
	 * @return boolean値
	 */
	private static boolean getBoolValue(final int flag){
		// Only the exact stored values 1 and 0 are recognised; any other value, for example 2,
		// matches neither branch and reads as false.
		boolean ret = false;
		if(flag == VALUE_TRUE_INT){
			ret = true;
		}else if(flag == VALUE_FALSE_INT){
			ret = false;
		}
		return ret;
	}

	/**
	 * FontInfoに設定を登録する。<br>
	 *
	 * @param cursor カーソル
	 * @return FontInfo
	 */
	private static FontInfo getFontInfo(final Cursor cursor){
		// The loop runs by row count, so an empty table skips it and returns a FontInfo with only
		// its constructor defaults.
		int cnt = cursor.getCount();
		FontInfo fontInfo = new FontInfo();
		cursor.moveToFirst();
		for(int i = 0 ; i < cnt ; i++){
			int key   = cursor.getInt(cursor.getColumnIndex("key"));
			int value = cursor.getInt(cursor.getColumnIndex("value"));
			// Keys without a case here, such as KEY_VOLUME, KEY_TAP or the icon-completion key,
			// are read but ignored.
			switch(key){
				case KEY_SIZE:
					// The cast to byte keeps only the low eight bits of the stored index.
					fontInfo.setCharSizeIndex((byte)value);
					break;
				case KEY_DIRECTION:
					fontInfo.setDirectionForApp(getBoolValue(value));
					break;
				case KEY_LINE_PICTCH:
					fontInfo.setLinePitch(value);
					break;
				case KEY_RUBY:
					fontInfo.setRubyFlag(getBoolValue(value));
					// The text ruby flag is set to the fixed byte 2 whenever a ruby row is
					// present, whatever that row's value.
					fontInfo.setTextRubyFlag((byte)2);
					break;
				case KEY_BOLD:
					fontInfo.setBoldFlag(getBoolValue(value));
					break;
				case KEY_FIT:
					fontInfo.setFitFlag(getBoolValue(value));
					break;
				case KEY_MOTITYPE:
					fontInfo.setMotiTypeFlag(getBoolValue(value));
					break;
				case KEY_CHAR_PITCH:
					fontInfo.setCharPitch(value);
					break;
				case KEY_MARGIN:
					fontInfo.setMargin(value);
					break;
				case KEY_MAGNIFY:
					fontInfo.setMagnifyRate(value);
					break;
				case KEY_HARDWARE_VIB:
					fontInfo.setHardwareVibrationFlag(getBoolValue(value));
					break;
				case KEY_FG_COLOR:
					fontInfo.setForegroundColor(value);
					break;
				case KEY_BG_COLOR:
					fontInfo.setBackgroundColor(value);
					break;
				case KEY_LK_COLOR:
					fontInfo.setLinkColor(value);
					break;
				case KEY_BACKLIGHT:
					fontInfo.setBacklightBlinkFlag(getBoolValue(value));
					break;
				case KEY_TELOP_RATE:
					fontInfo.setTelopRate(value);
					break;
				case KEY_HORIZONTAL_FIT:
					fontInfo.setHorizontalFitFlag(getBoolValue(value));
					break;
				case KEY_COLUMN:
					// The sign of the stored value carries the boolean: -2 gives setColumn(2,
					// true), and 3 gives setColumn(3, false).
					if(value < 0){
						fontInfo.setColumn(0 - value, true);
					}else{
						fontInfo.setColumn(value, false);
					}
				default:
					break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return fontInfo;
	}

	/**
	 * @return カーソルカウント.
	 */
	public int getCount(){
		int cnt = 0;
		// The cursor is opened only to count rows and is closed straight after.
		Cursor cursor = mBookConfigDao.readAll();
		cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * @param key key
	 * @return 更新した列
	 */
	public long delete(final int key){
		// insert calls this to clear a key before rewriting it; calling it alone drops that one
		// setting.
		return mBookConfigDao.delete(key);
	}

	/**
	 * @return truncateした結果
	 */
	public long truncate(){
		return mBookConfigDao.truncate();
	}

	/**
	 * network辞書アイコン挿入処理は完了しているかを取得する。<br>
	 * @return {@code false} network辞書アイコン挿入処理は完了していない<br>
	 */
	public boolean isNetDictIconCompletion(){
		// Returns true only when the stored value is exactly 1.
		return readBoolean(KEY_INSER_NET_DICT_COMPLETE);
	}

	/**
	 * 指定したキーの値を読み込み、boolean型で返す。
	 *
	 * @param key キー
	 * @return 読み込んだ値
	 */
	public boolean readBoolean(final int key){
		return getBoolValue(read(key));
	}

	/**
	 * network辞書アイコン挿入処理の完了状態を設定する。<br>
	 * アプリ起動時に取得したアイコンをDBに挿入完了後は{@code true}を設定すること。
	 * @param	isCompletion アイコン挿入処理が完了している場合は{@code true}を設定すること。
	 */
	public void setIsNetDictIconCompletion(final boolean isCompletion){
		// Goes through the boolean insert, so the flag row is replaced rather than duplicated.
		insert(KEY_INSER_NET_DICT_COMPLETE, isCompletion);
	}
}
