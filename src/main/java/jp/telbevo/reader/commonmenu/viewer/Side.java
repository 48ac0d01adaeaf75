/*
 * Four sides, whose ordinals run 0 to 3 in the order left, top, right, bottom.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum Side {
    LEFT, TOP, RIGHT, BOTTOM;

}
