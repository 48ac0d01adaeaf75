/*
 * Captures every argument of ItemLayouts.itemLayout and replays that call when invoked, using the
 * composer it is given. The incoming changed value is read but ignored. The stored changedFlags,
 * with bit 0 set and passed through b0.s_2.B, are sent instead.
 */
package app.ui;

public final class ComposableCallLambda implements B8.e_2 {
    public final LoginState colors;
    public final l0.d_2 contentWrapper;
    public final int $changedFlags;
    public final boolean $enabled;
    public final ItemLayoutConfig config;
    public final r0.q_2 modifier;
    public final B8.e_2 startSlot;
    public final B8.e_2 endSlot;
    public final E.c0_2 insets;

    public ComposableCallLambda(l0.d_2 contentWrapper, ItemLayoutConfig config, r0.q_2 modifier, B8.e_2 startSlot, B8.e_2 endSlot, boolean enabled, LoginState colors, E.c0_2 insets, int changedFlags) {
        this.contentWrapper = contentWrapper;
        this.config = config;
        this.modifier = modifier;
        this.startSlot = startSlot;
        this.endSlot = endSlot;
        this.$enabled = enabled;
        this.colors = colors;
        this.insets = insets;
        this.$changedFlags = changedFlags;
    }

    @Override // B8.e_2
    public final Object invoke(Object composerObject, Object changed) {
        b0.l composer = (b0.l) composerObject;
        ((Integer) changed).intValue();
        // OR-ing with 1 sets the lowest bit before B is applied. For example, stored flags 6
        // become 7, and 7 stays 7.
        int updatedFlags = b0.s_2.B(this.$changedFlags | 1);
        ItemLayouts.itemLayout(this.contentWrapper, this.config, this.modifier, this.startSlot, this.endSlot, this.$enabled, this.colors, this.insets, composer, updatedFlags);
        return o8.t_2.a;
    }
}
