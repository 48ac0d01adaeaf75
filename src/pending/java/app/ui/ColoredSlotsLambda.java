/*
 * Draws up to three parts in order: an optional start slot, a middle text block and an optional
 * end slot. Each part is wrapped in a call that provides FormatCheckTask.localColor with a color
 * taken from the LoginState colors. The enabled flag picks either the normal or the disabled
 * variant of each color. The middle block receives both slots and the text style, so it is emitted
 * whenever the gate passes, even if both slots are null.
 */
package app.ui;

public final class ColoredSlotsLambda implements B8.e_2 {
    public final LoginState colors;
    public final B8.e_2 endSlot;
    public final l0.d_2 textStyle;
    public final B8.e_2 startSlot;
    public final boolean $enabled;

    public ColoredSlotsLambda(B8.e_2 startSlot, LoginState colors, boolean enabled, B8.e_2 endSlot, l0.d_2 textStyle) {
        this.startSlot = startSlot;
        this.colors = colors;
        this.$enabled = enabled;
        this.endSlot = endSlot;
        this.textStyle = textStyle;
    }

    @Override // B8.e_2
    public final Object invoke(Object composerObject, Object changed) {
        b0.l composer = (b0.l) composerObject;
        int intValue = ((Integer) changed).intValue();
        // shouldCompose is false only when the low two bits of changed are exactly 2. For example,
        // changed 2 gives false, while 0, 1 and 3 give true. Bit 0 is passed to R separately as
        // forceFlag.
        boolean shouldCompose = (intValue & 3) != 2;
        int forceFlag = intValue & 1;
        b0.J_2 composerImpl = (b0.J_2) composer;
        if (composerImpl.R(forceFlag, shouldCompose)) {
            B8.e_2 function2 = this.startSlot;
            // Both branches call a0 with their own key and then q(false), so the call pattern
            // matches whether or not a start slot exists.
            if (function2 != null) {
                composerImpl.a0(-864613344);
                b0.v_2 colorLocal = FormatCheckTask.localColor;
                // enabled selects leadingColor and disabled selects disabledLeadingColor. The
                // content and trailing colors below follow the same pattern.
                long startColor = this.$enabled ? this.colors.leadingColor : this.colors.disabledLeadingColor;
                b0.s_2.a(colorLocal.a(new y0.s_2(startColor)), l0.i_2.d(1241781204, new PageContentLambda(function2, 0, (byte) 0), composer), composer, 56);
                composerImpl.q(false);
            } else {
                composerImpl.a0(-864297175);
                composerImpl.q(false);
            }
            b0.v_2 colorLocal2 = FormatCheckTask.localColor;
            long textColor = this.$enabled ? this.colors.contentColor : this.colors.disabledContentColor;
            B8.e_2 function22 = this.endSlot;
            // startSlot is passed here even when it is null, together with endSlot and textStyle,
            // so the middle block can see which slots are present.
            b0.s_2.a(colorLocal2.a(new y0.s_2(textColor)), l0.i_2.d(-893579015, new B.P0_2(function2, function22, this.textStyle, 3), composer), composer, 56);
            if (function22 != null) {
                composerImpl.a0(-863399043);
                // Like the start slot, a null end slot takes its own keyed branch instead of
                // skipping the a0/q pair.
                long endColor = this.$enabled ? this.colors.trailingColor : this.colors.disabledTrailingColor;
                b0.s_2.a(colorLocal2.a(new y0.s_2(endColor)), l0.i_2.d(-782441013, new PageContentLambda(function22, 1, (byte) 0), composer), composer, 56);
                composerImpl.q(false);
            } else {
                composerImpl.a0(-863079991);
                composerImpl.q(false);
            }
        } else {
            composerImpl.U();
        }
        return o8.t_2.a;
    }
}
