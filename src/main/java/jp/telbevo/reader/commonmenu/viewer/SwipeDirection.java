/*
 * Lists the three swipe directions: left, right and down.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum SwipeDirection {
    LEFT, RIGHT, DOWN
}
