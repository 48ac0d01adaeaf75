package jp.telbevo.reader.shelf;

/**
 * タイトルフラグメント実装インタフェース.<br>
 *
 */
public interface TitleIndicatorInterface {

    /**
     * タイトルフラグメント名取得.<br>
     *
     * @return タイトルフラグメント名
     */
    String getShelfName();
}
