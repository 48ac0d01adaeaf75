package jp.telbevo.reader.model;

/**
 * 旧データベースの定数.
 *
 */
public class OldDataBaseConstants {
    /**
     * 本棚関連付けテーブル名.
     */
    public static final String RELATION_TABLE_NAME = "shelf_book_relation";
}
