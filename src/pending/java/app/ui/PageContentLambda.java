/*
 * Dispatches on switchIndex to one of six bodies. Indices 0 to 4 each emit one layout node with a
 * measure policy from E.r_2.d and run content inside it. Index 0 sizes the modifier with a0.w_2.r
 * and index 1 with a0.w_2.F. Indices 2 to 4 materialize the plain r0.n_2.a modifier and are
 * identical. Any other index forwards content to ScreenComposables.showContentBox.
 * ColoredSlotsLambda builds instances with index 0 for its start slot and index 1 for its end
 * slot.
 */
package app.ui;

import app.screens.ScreenComposables;

public final class PageContentLambda implements B8.e_2 {
    /**
     * Fixed at construction. Any value outside 0 to 4, including negative ones, reaches the
     * default branch.
     */
    public final int switchIndex;
    public final B8.e_2 content;

    // Always takes the default branch.
    public PageContentLambda(int flags, B8.e_2 content) {
        // flags is ignored, and the stored index 5 falls outside the numbered cases.
        this.switchIndex = 5;
        this.content = content;
    }

    /**
     * marker is not stored. index is kept exactly as given, with no range check.
     */
    public PageContentLambda(B8.e_2 function2, int index, byte marker) {
        this.switchIndex = index;
        this.content = function2;
    }

    @Override // B8.e_2
    public final Object invoke(Object composerObject, Object changed) {
        int index = this.switchIndex;
        b0.l composer = (b0.l) composerObject;
        Integer num = (Integer) changed;
        switch (index) {
            case 0: {
                int intValue = num.intValue();
                // Same gate as the other bodies: low bits equal to 2 turn composing off. For
                // example, changed 6 gives shouldCompose false and forceFlag 0, and changed 1
                // gives true and 1.
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    float size = a0.w_2.r;
                    // The size token fills the second argument and Float.NaN the third.
                    r0.q_2 sizedModifier = E.n0_2.a(r0.n_2.a, size, Float.NaN);
                    P0.O_2 measurePolicy = E.r_2.d(r0.b_2.i, false);
                    // Long.hashCode folds the composer's T field to an int by XOR-ing its high 32
                    // bits into its low 32 bits. The result is stored into the node through
                    // R0.f_2.g below.
                    int hashCode = Long.hashCode(composerImpl.T);
                    b0.r0_2 localMap = composerImpl.l();
                    r0.q_2 materialized = r0.a_2.c(composer, sizedModifier);
                    R0.g_2.g.getClass();
                    R0.e_2 factory = R0.f_2.b;
                    composerImpl.d0();
                    // Exactly one of k(factory) or n0() runs, chosen by S, after d0 and before the
                    // node's properties are written.
                    if (composerImpl.S) {
                        composerImpl.k(factory);
                    } else {
                        composerImpl.n0();
                    }
                    // The writes store the measure policy, the local map, the folded hash and the
                    // materialized modifier, in that order, with the w call between the hash and
                    // the modifier. content then runs inside the node, and q(true) closes it.
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy);
                    b0.s_2.A(R0.f_2.e, composer, localMap);
                    b0.s_2.A(R0.f_2.g, composer, Integer.valueOf(hashCode));
                    b0.s_2.w(composer, R0.f_2.h);
                    b0.s_2.A(R0.f_2.d, composer, materialized);
                    // content is invoked with changed 0, so its own low-bit check (0 & 3 != 2)
                    // lets it compose.
                    content.invoke(composer, 0);
                    composerImpl.q(true);
                } else {
                    // When R returns false, only U runs, and content is not invoked.
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            case 1: {
                int intValue = num.intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    // Identical to case 0 except that the size comes from a0.w_2.F.
                    float size = a0.w_2.F;
                    r0.q_2 sizedModifier = E.n0_2.a(r0.n_2.a, size, Float.NaN);
                    P0.O_2 measurePolicy = E.r_2.d(r0.b_2.i, false);
                    int hashCode = Long.hashCode(composerImpl.T);
                    b0.r0_2 localMap = composerImpl.l();
                    r0.q_2 materialized = r0.a_2.c(composer, sizedModifier);
                    R0.g_2.g.getClass();
                    R0.e_2 factory = R0.f_2.b;
                    composerImpl.d0();
                    if (composerImpl.S) {
                        composerImpl.k(factory);
                    } else {
                        composerImpl.n0();
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy);
                    b0.s_2.A(R0.f_2.e, composer, localMap);
                    b0.s_2.A(R0.f_2.g, composer, Integer.valueOf(hashCode));
                    b0.s_2.w(composer, R0.f_2.h);
                    b0.s_2.A(R0.f_2.d, composer, materialized);
                    content.invoke(composer, 0);
                    composerImpl.q(true);
                } else {
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            case 2: {
                int intValue = num.intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    // Cases 2, 3 and 4 share this body. They apply no size and materialize the
                    // plain r0.n_2.a modifier.
                    P0.O_2 measurePolicy = E.r_2.d(r0.b_2.i, false);
                    int hashCode = Long.hashCode(composerImpl.T);
                    b0.r0_2 localMap = composerImpl.l();
                    r0.q_2 materialized = r0.a_2.c(composer, r0.n_2.a);
                    R0.g_2.g.getClass();
                    R0.e_2 factory = R0.f_2.b;
                    composerImpl.d0();
                    if (composerImpl.S) {
                        composerImpl.k(factory);
                    } else {
                        composerImpl.n0();
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy);
                    b0.s_2.A(R0.f_2.e, composer, localMap);
                    b0.s_2.A(R0.f_2.g, composer, Integer.valueOf(hashCode));
                    b0.s_2.w(composer, R0.f_2.h);
                    b0.s_2.A(R0.f_2.d, composer, materialized);
                    content.invoke(composer, 0);
                    composerImpl.q(true);
                } else {
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            case 3: {
                int intValue = num.intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    // Same body as case 2.
                    P0.O_2 measurePolicy = E.r_2.d(r0.b_2.i, false);
                    int hashCode = Long.hashCode(composerImpl.T);
                    b0.r0_2 localMap = composerImpl.l();
                    r0.q_2 materialized = r0.a_2.c(composer, r0.n_2.a);
                    R0.g_2.g.getClass();
                    R0.e_2 factory = R0.f_2.b;
                    composerImpl.d0();
                    if (composerImpl.S) {
                        composerImpl.k(factory);
                    } else {
                        composerImpl.n0();
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy);
                    b0.s_2.A(R0.f_2.e, composer, localMap);
                    b0.s_2.A(R0.f_2.g, composer, Integer.valueOf(hashCode));
                    b0.s_2.w(composer, R0.f_2.h);
                    b0.s_2.A(R0.f_2.d, composer, materialized);
                    content.invoke(composer, 0);
                    composerImpl.q(true);
                } else {
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            case 4: {
                int intValue = num.intValue();
                boolean shouldCompose = (intValue & 3) != 2;
                int forceFlag = intValue & 1;
                b0.J_2 composerImpl = (b0.J_2) composer;
                if (composerImpl.R(forceFlag, shouldCompose)) {
                    // Same body as case 2.
                    P0.O_2 measurePolicy = E.r_2.d(r0.b_2.i, false);
                    int hashCode = Long.hashCode(composerImpl.T);
                    b0.r0_2 localMap = composerImpl.l();
                    r0.q_2 materialized = r0.a_2.c(composer, r0.n_2.a);
                    R0.g_2.g.getClass();
                    R0.e_2 factory = R0.f_2.b;
                    composerImpl.d0();
                    if (composerImpl.S) {
                        composerImpl.k(factory);
                    } else {
                        composerImpl.n0();
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy);
                    b0.s_2.A(R0.f_2.e, composer, localMap);
                    b0.s_2.A(R0.f_2.g, composer, Integer.valueOf(hashCode));
                    b0.s_2.w(composer, R0.f_2.h);
                    b0.s_2.A(R0.f_2.d, composer, materialized);
                    content.invoke(composer, 0);
                    composerImpl.q(true);
                } else {
                    composerImpl.U();
                }
                return o8.t_2.a;
            }
            default:
                num.intValue();
                // The incoming changed is ignored, and B is applied to the constant 7, so
                // showContentBox receives the same flags on every call.
                int updatedChanged = b0.s_2.B(7);
                ScreenComposables.showContentBox(content, composer, updatedChanged);
                return o8.t_2.a;
        }
    }
}
