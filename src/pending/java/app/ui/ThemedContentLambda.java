/*
 * Holds a color, a shape or padding object and a content lambda, and picks one of two renderings
 * by the constructor that built it. The E.c0_2 constructor sets index 0. That path reads the
 * content style from ThemeLocals.localThemeValues, wraps the padding and body in an A.f_2 lambda,
 * and passes both with the color to Y.g_2.a. The a0.M_2 constructor sets index 1, which delegates
 * to SpacingValue.themedContent.
 */
package app.ui;

public final class ThemedContentLambda implements B8.e_2 {
    public final int switchIndex;
    public final long color;
    public final o8.c_2 content;
    public final Object shape;

    /**
     * flags is ignored, and the index is always 1.
     */
    public ThemedContentLambda(long color, a0.M_2 shape, B8.e_2 content, int flags) {
        this.switchIndex = 1;
        this.color = color;
        this.shape = shape;
        this.content = content;
    }

    public ThemedContentLambda(long color, E.c0_2 shape, B8.f_2 content) {
        this.switchIndex = 0;
        this.color = color;
        this.shape = shape;
        this.content = content;
    }

    @Override // B8.e_2
    public final Object invoke(Object composerObject, Object changed) {
        switch (this.switchIndex) {
            case 0: {
                // These casts rely on the index-0 constructor having stored an E.c0_2 and a
                // B8.f_2.
                E.c0_2 padding = (E.c0_2) this.shape;
                B8.f_2 body = (B8.f_2) this.content;
                b0.l composer = (b0.l) composerObject;
                int intValue = ((Integer) changed).intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                // Changed 2 skips to U, and changed 0 or 3 composes.
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    app.decode.M_2 style = ((ThemeValues) composerImpl.j(ThemeLocals.localThemeValues)).textStyles.contentStyle;
                    l0.d_2 wrapped = l0.i_2.d(417635459, new A.f_2(10, padding, body), composerImpl);
                    Y.g_2.a(this.color, style, wrapped, composerImpl, 384);
                } else {
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            default: {
                // These casts rely on the index-1 constructor having stored an a0.M_2 and a
                // B8.e_2.
                a0.M_2 itemShape = (a0.M_2) this.shape;
                B8.e_2 body = (B8.e_2) this.content;
                b0.l composer = (b0.l) composerObject;
                ((Integer) changed).intValue();
                // changed is ignored, and themedContent always receives B applied to the constant
                // 49.
                int updatedChanged = b0.s_2.B(49);
                SpacingValue.themedContent(this.color, itemShape, body, composer, updatedChanged);
                return o8.t_2.a;
            }
        }
    }
}
