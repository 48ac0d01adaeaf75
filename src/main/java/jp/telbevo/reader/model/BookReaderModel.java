package jp.telbevo.reader.model;

/**
 * [BookReaderアプリ用]モデル共通インターフェースクラス.
 * 
 */
public interface BookReaderModel {

	/** モデルタイプ. */
	String modeltype = "BookReaderModel";
}
