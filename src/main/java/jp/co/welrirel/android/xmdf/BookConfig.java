/*
 * Holds one boolean flag per viewer feature or display setting, each saying whether that feature
 * can be run or set for the book that is open. Every flag starts false and the no-argument
 * constructor sets nothing, so a new instance reports every feature as unavailable.
 * BookView.getBookConfig returns exactly such an instance when its native call throws. The fields
 * are public and non-final, so they can be written directly, and each is-getter only returns its
 * own field without any check or derivation.
 */
package jp.co.welrirel.android.xmdf;

/**
 * BookConfig クラスは開いている各綴じ本機能のコントローラ機能の実行可、不可の情報を保持します。
 * 
 */
public class BookConfig {

	/**
	 * 目次機能の実行可不可情報を保持します。
	 */
	public boolean indexAvailable = false;

	/**
	 * 作品奥付機能の実行可不可情報を保持します。
	 */
	public boolean bookInfoAvailable = false;

	/**
	 * 戻る機能の実行可不可情報を保持します。
	 */
	public boolean historyBackwardAvailable = false;

	/**
	 * 進む機能の実行可不可情報を保持します。
	 */
	public boolean historyForwardAvailable = false;

	/**
	 * トップオブブック機能の実行可不可情報を保持します。
	 */
	public boolean topOfBookAvailable = false;

	/**
	 * エンドオブブック機能の実行可不可情報を保持します。
	 */
	public boolean endOfBookAvailable = false;

	/**
	 * ページめくり設定の有無を保持します。
	 */
	public boolean directionAvailable = false;

	/**
	 * ルビの設定の有無を保持します。
	 */
	public boolean rubyAvailable = false;

	/**
	 * テキストサイズの設定の有無を保持します。
	 */
	public boolean fontSizeAvailable = false;

	/**
	 * 文字の太さの設定の有無を保持します。
	 */
	public boolean fontBoldAvailable = false;

	/**
	 * フォント種別の設定の有無を保持します。
	 */
	public boolean fontNameAvailable = false;

	/**
	 * 画像表示幅の設定の有無を保持します。
	 */
	public boolean fitAvailable = false;

	/**
	 * 下線の設定の有無を保持します。
	 */
	public boolean linkUnderLAvailable = false;

	/**
	 * 文字色の設定の有無を保持します。
	 */
	public boolean fgColorAvailable = false;

	/**
	 * 背景色の設定の有無を保持します。
	 */
	public boolean bgColorAvailable = false;

	/**
	 * リンク文字色の設定の有無を保持します。
	 */
	public boolean lkColorAvailable = false;

	/**
	 * 見開き/単ページ表示機能の設定の有無を保持します。
	 */
	public boolean comicPageViewAvailable = false;

	/**
	 * 辞書の機能拡張の対応機能の対応の有無を保持します。
	 */
	public boolean dictBookMarkAvailable = false;

	/**
	 * 単語集機能の実行可不可情報を保持します。
	 */
	public boolean wordBookAvailable = false;

	/**
	 * 特殊ジャンプで開く距離を指定する機能の実行可不可情報を保持します。
	 */
	public boolean sJumpAvailable = false;

	/**
	 * 画像表示幅指定の有無を保持します。
	 */
	public boolean horizontalFitAvailable = false;

	/**
	 * コンストラクタ
	 */
	public BookConfig() {
	}

	/**
	 * 背景色の設定有無を取得します。
	 * 
	 * @return 設定有無。設定可能ならtrue。
	 */
	public boolean isBgColorAvailable() {
		// Reads only bgColorAvailable. The foreground and link colour flags are separate fields,
		// so enabling one colour setting does not enable the others.
		return bgColorAvailable;
	}

	/**
	 * 作品奥付機能の実行可不可情報を取得します。
	 * 
	 * @return 作品奥付機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isBookInfoAvailable() {
		return bookInfoAvailable;
	}

	/**
	 * 見開き/単ページ表示機能の設定の有無を取得します。
	 * 
	 * @return 見開き/単ページ表示機能の設定の有無。設定可能ならtrue。
	 */
	public boolean isComicPageViewAvailable() {
		return comicPageViewAvailable;
	}

	/**
	 * 辞書の機能拡張の対応機能の対応の有無を取得します。
	 * 
	 * @return 辞書の機能拡張の対応機能の対応の有無。設定可能ならtrue。
	 */
	public boolean isDictBookMarkAvailable() {
		return dictBookMarkAvailable;
	}

	/**
	 * ページめくり設定の有無を取得します。
	 * 
	 * @return ページめくり設定の有無。設定可能ならtrue。
	 */
	public boolean isDirectionAvailable() {
		// Page-turn direction support is its own flag, separate from the comic spread/single-page
		// flag read by isComicPageViewAvailable.
		return directionAvailable;
	}

	/**
	 * エンドオブブック機能の実行可不可情報を取得します。
	 * 
	 * @return エンドオブブック機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isEndOfBookAvailable() {
		// The end-of-book and top-of-book flags are independent, so one can be true while the
		// other stays false.
		return endOfBookAvailable;
	}

	/**
	 * 文字色の設定の有無を取得します。
	 * 
	 * @return 文字色の設定の有無。設定可能ならtrue。
	 */
	public boolean isFgColorAvailable() {
		return fgColorAvailable;
	}

	/**
	 * 画像表示幅の設定の有無を取得します。
	 * 
	 * @return 画像表示幅の設定の有無。設定可能ならtrue。
	 */
	public boolean isFitAvailable() {
		// fitAvailable and horizontalFitAvailable are two separate fields with the same default.
		// This getter reads only fitAvailable, so a caller needing horizontal fit must ask
		// isHorizontalFitAvailable.
		return fitAvailable;
	}

	/**
	 * 文字の太さの設定の有無を取得します。
	 * 
	 * @return 文字の太さの設定の有無。設定可能ならtrue。
	 */
	public boolean isFontBoldAvailable() {
		return fontBoldAvailable;
	}

	/**
	 * フォント種別の設定の有無を取得します。
	 * 
	 * @return フォント種別の設定の有無。設定可能ならtrue。
	 */
	public boolean isFontNameAvailable() {
		return fontNameAvailable;
	}

	/**
	 * テキストサイズの設定の有無を取得します。
	 * 
	 * @return テキストサイズの設定の有無。設定可能ならtrue。
	 */
	public boolean isFontSizeAvailable() {
		return fontSizeAvailable;
	}

	/**
	 * 戻る機能の実行可不可情報を取得します。
	 * 
	 * @return 戻る機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isHistoryBackwardAvailable() {
		// Backward and forward history are tracked by separate flags, so a caller must query each
		// direction on its own.
		return historyBackwardAvailable;
	}

	/**
	 * 進む機能の実行可不可情報を取得します。
	 * 
	 * @return 進む機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isHistoryForwardAvailable() {
		return historyForwardAvailable;
	}

	/**
	 * 画像表示幅指定の有無を取得します。
	 * 
	 * @return 画像表示幅指定の有無。可能ならtrue。
	 */
	public boolean isHorizontalFitAvailable() {
		// Reads horizontalFitAvailable only. It is not combined with fitAvailable.
		return horizontalFitAvailable;
	}

	/**
	 * 目次機能の実行可不可情報を取得します。
	 * 
	 * @return 目次機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isIndexAvailable() {
		return indexAvailable;
	}

	/**
	 * 下線の設定の有無を取得します。
	 * 
	 * @return 下線の設定の有無。設定可能ならtrue。
	 */
	public boolean isLinkUnderLAvailable() {
		return linkUnderLAvailable;
	}

	/**
	 * リンク文字色の設定の有無を取得します。
	 * 
	 * @return リンク文字色の設定の有無。設定可能ならtrue。
	 */
	public boolean isLkColorAvailable() {
		return lkColorAvailable;
	}

	/**
	 * ルビの設定の有無を取得します。
	 * 
	 * @return ルビの設定の有無。設定可能ならtrue。
	 */
	public boolean isRubyAvailable() {
		return rubyAvailable;
	}

	/**
	 * 特殊ジャンプで開く距離を指定する機能の実行可不可情報を取得します。
	 * 
	 * @return 特殊ジャンプで開く距離を指定する機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isSJumpAvailable() {
		// The getter name capitalises the field's leading s, so the field is sJumpAvailable while
		// the getter is isSJumpAvailable.
		return sJumpAvailable;
	}

	/**
	 * トップオブブック機能の実行可不可情報を取得します。
	 * 
	 * @return トップオブブック機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isTopOfBookAvailable() {
		return topOfBookAvailable;
	}

	/**
	 * 単語集機能の実行可不可情報を取得します。
	 * 
	 * @return 単語集機能の実行可不可情報。使用可能ならtrue。
	 */
	public boolean isWordBookAvailable() {
		// Like every getter here, this reports false on a default-constructed instance, including
		// the one BookView returns on failure.
		return wordBookAvailable;
	}
}
