/*
 * Declares five enum constants, with EBLNone first at ordinal zero.
 */
package app.pagecurl;

public enum GestureType {
    EBLNone,
    EBLRightSingleTap,
    EBLLeftSingleTap,
    EBLRightFlick,
    EBLLeftFlick;
}
