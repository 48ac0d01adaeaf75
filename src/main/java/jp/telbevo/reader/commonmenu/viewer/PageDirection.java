/*
 * Names the two binding directions that a book's pages can follow.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum PageDirection {
    /**
     * 右綴じ
     */
    RIGHT_TO_LEFT,
    /**
     * 左綴じ
     */
    LEFT_TO_RIGHT
}
