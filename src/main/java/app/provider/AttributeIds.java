/*
 * Holds a fixed array of two attribute IDs shared by callers.
 */
package app.provider;

public abstract class AttributeIds {
    // スタイル属性のリソースID
    public static final int[] ATTRIBUTE_IDS = new int[]{2130969517, 2130969523};
}
