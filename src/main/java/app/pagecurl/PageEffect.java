/*
 * Declares four enum constants, with EBLNone first at ordinal zero.
 */
package app.pagecurl;

public enum PageEffect {
    EBLNone,
    EBLXMDF,
    EBLDotBook,
    EBLSpinMdia
}
