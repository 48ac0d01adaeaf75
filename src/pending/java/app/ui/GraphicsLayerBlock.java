/*
 * Writes four values into the layer scope through h, i, c and p on each invocation. The first two
 * setters always receive the same value, the third a visibility value, and the fourth the a field
 * of the color delegate's value.
 */
package app.ui;

public final class GraphicsLayerBlock implements B8.c_2 {
    public final boolean $lastMessageFromMe;
    public final b0.c0_2 $messageStateColor$delegate;
    public final b0.d1 $messageStateScale$delegate;
    public final b0.d1 $messageStateVisibility$delegate;
    public final x.K_2 this$0;

    public GraphicsLayerBlock(boolean lastMessageFromMe, x.K_2 owner, b0.c0_2 messageStateColor, x.s0_2 messageStateScale, x.s0_2 messageStateVisibility) {
        this.$lastMessageFromMe = lastMessageFromMe;
        this.this$0 = owner;
        this.$messageStateColor$delegate = messageStateColor;
        this.$messageStateScale$delegate = messageStateScale;
        this.$messageStateVisibility$delegate = messageStateVisibility;
    }

    @Override // B8.c_2
    public final Object invoke(Object scope) {
        b0.m0_2 targetState = this.this$0.l;
        y0.G_2 layer = (y0.G_2) scope;
        // When the last message is from me, the values come from the owner's l boolean state
        // instead of the delegates. True gives 1.0, 1.0 and 1.0, and false gives 0.8, 0.8 and 0.0.
        // Otherwise the scale delegate feeds both h and i, and the visibility delegate feeds c.
        boolean fromMe = this.$lastMessageFromMe;
        b0.d1 scale = this.$messageStateScale$delegate;
        layer.h(!fromMe ? ((Number) scale.getValue()).floatValue() : ((Boolean) targetState.getValue()).booleanValue() ? 1.0f : 0.8f);
        layer.i(!fromMe ? ((Number) scale.getValue()).floatValue() : ((Boolean) targetState.getValue()).booleanValue() ? 1.0f : 0.8f);
        layer.c(!fromMe ? ((Number) this.$messageStateVisibility$delegate.getValue()).floatValue() : ((Boolean) targetState.getValue()).booleanValue() ? 1.0f : 0.0f);
        // The color comes from its delegate in both cases, regardless of fromMe.
        layer.p(((y0.L_2) this.$messageStateColor$delegate.getValue()).a);
        return o8.t_2.a;
    }
}
