/*
 * Computes static layout defaults once, when the class is initialized. These are a content padding
 * of 12 horizontally and 8 vertically, a height of 58, and an icon size that depends on
 * StyleToggles.toggleState. resolveLayoutInfo builds a ColorSet on first use and caches it on the
 * given PreferenceManager2.
 */
package app.ui;

public abstract class LayoutDefaults {
    public static final float DefaultIconSize;
    public static final float DefaultHeight;
    public static final E.e0_2 DefaultContentPadding;

    static {
        float buttonStart = a0.h_2.a;
        float buttonEnd = a0.h_2.b;
        float wideSide = 16;
        float iconSizeToken = a0.k.a;
        float vertical = 8;
        new E.e0_2(buttonStart, vertical, buttonEnd, vertical);
        E.d_2.c(wideSide, vertical, buttonEnd, vertical);
        float narrowSide = 12;
        DefaultContentPadding = new E.e0_2(narrowSide, vertical, narrowSide, vertical);
        E.d_2.c(narrowSide, vertical, wideSide, vertical);
        // DefaultHeight is a fixed 58 and, unlike the icon size, does not depend on the toggle.
        DefaultHeight = 58;
        b0.m0_2 toggle = StyleToggles.toggleState;
        // The toggle is read only once, during class initialization, so later changes to it do not
        // alter DefaultIconSize. True gives 36 and false gives the a0.k.a token.
        DefaultIconSize = ((Boolean) toggle.getValue()).booleanValue() ? 36 : a0.k.a;
        // The reads below only touch token classes; their values are not used.
        int baseToken = a0.m_2.a;
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.j_2.a;
        }
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        int secondToken = a0.l.a;
        int thirdToken = a0.j_2.a;
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        ((Boolean) toggle.getValue()).getClass();
        ((Boolean) toggle.getValue()).getClass();
        ((Boolean) toggle.getValue()).getClass();
        ((Boolean) toggle.getValue()).booleanValue();
        ((Boolean) toggle.getValue()).booleanValue();
        ((Boolean) toggle.getValue()).getClass();
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
        if (!((Boolean) toggle.getValue()).booleanValue()) {
            int toggledToken = a0.i_2.a;
        }
    }

    public static ColorSet resolveLayoutInfo(PreferenceManager2 preferenceManager2) {
        // The first call stores the new set in preferenceManager2.cachedColors, and later calls
        // return that same instance. Colors that ColorLookup returns afterwards are therefore not
        // picked up for that preference manager.
        ColorSet cached = preferenceManager2.cachedColors;
        return cached == null ? (preferenceManager2.cachedColors = new ColorSet(y0.s_2.g, ColorLookup.colorFor(preferenceManager2, a0.q_2.Primary), y0.s_2.g, y0.s_2.b(a0.J_2.b, ColorLookup.colorFor(preferenceManager2, a0.J_2.a)))) : cached;
    }
}
