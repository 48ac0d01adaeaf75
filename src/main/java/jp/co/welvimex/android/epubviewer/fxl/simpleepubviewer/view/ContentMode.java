package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view;

/**
 * 画像リサイズモード
 */
public enum ContentMode {

	/** 上下左右に画面余白を生じさせる(縦横比を保持)*/
	ASPECT_FIT,
	/** 短い辺に合わせる(縦横比を保持) */
	ASPECT_FILL,
	/** viewの幅に合わせる。 */
	WIDTH_FIT,
	/** viewの高さに合わせる(左右はみ出す)。 */
	HEIGHT_FIT,
	/**
	 * Has no comment of its own; its behaviour is defined by the code that reads it.
	 */
	HEIGHT_SIDE_FIT,
	/** 画像を縮小・拡大しない。 */
	NONE,
}
