/*
 * Declares six enum constants, with EBLNone first at ordinal zero.
 */
package app.pagecurl;

public enum EffectType {
    EBLNone,
    EBL3D,
    ESBLSlider,
    EBLWipe,
    EBL2DSlider,
    EBL2DWipe
}
