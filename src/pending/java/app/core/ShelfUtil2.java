/*
 * Acts as a two-argument function whose behaviour is picked by factoryId and applied to the stored
 * target. Case 0 merges a set of notifications into a StateObserver's pending changes with a
 * compare-and-set loop, then may schedule a drain task on its executor. Cases 1 to 5 draw
 * composable content through a J_2 composer, each first asking R whether to run and calling U
 * instead when it returns false. Case 2 nests another ShelfUtil2 of case 4 to draw badge text.
 * Case 6 and the default pass the composer and fixed flags on without that check.
 */
package app.core;

import E.n0_2;

import W.Y0_2;
import W.b1_2;
import W.f0_2;
import W.j0_2;

import b0.J_2;

import app.trailing.ImageUpdateListener2;
import app.trailing.TrailingBadge;
import app.trailing.TrailingContent;
import app.trailing.TrailingIndicator;
import app.trailing.TrailingItem;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class ShelfUtil2 implements B8.e_2 {
    public final int factoryId;
    public final Object target;

    /**
     * The leading int is not stored; both constructors set only factoryId and target.
     */
    public ShelfUtil2(int ignored, int factoryId, Object obj) {
        this.factoryId = factoryId;
        this.target = obj;
    }

    public ShelfUtil2(Object obj, int factoryId) {
        this.factoryId = factoryId;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        o8.t_2 unit = o8.t_2.a;
        switch (this.factoryId) {
            case 0: {
                StateObserver target = (StateObserver) this.target;
                Set notificationSet = (Set) arg1;
                GuideDialogClickListener node = (GuideDialogClickListener) arg2;
                AtomicReference atomicRef = target.pendingChanges;
                // Retries until the value that was read is still current when it is replaced, so
                // concurrent callers never lose each other's sets.
                while (true) {
                    Object previousValue = atomicRef.get();
                    Object updatedValue;
                    // Nothing is pending yet, so the incoming set itself becomes the pending
                    // value.
                    if (previousValue == null) {
                        updatedValue = notificationSet;
                    } else if (previousValue instanceof Set) {
                        updatedValue = D8.a_2.L(new Set[]{(Set) previousValue, notificationSet});
                    } else if (previousValue instanceof List) {
                        // A pending List is combined with K(notificationSet) through A0 instead of
                        // being replaced.
                        updatedValue = p8.l.A0((Collection) previousValue, D8.a_2.K(notificationSet));
                    } else {
                        // Any other pending type is reported and ends the call with E4.m_2.
                        b0.n_2.b("Unexpected notification");
                        throw new E4.m_2(11);
                    }
                    // Атомарная замена
                    if (atomicRef.compareAndSet(previousValue, updatedValue)) {
                        break;
                    }
                }
                // The executor is given an o0.h_2 task only when drainChanges returns true.
                if (target.drainChanges()) {
                    target.executor.invoke(new o0.h_2(target, 1));
                }
                return unit;
            }
            case 1: {
                q2.m_2 view = (q2.m_2) this.target;
                b0.l composer = (b0.l) arg1;
                // R receives bit 0 of arg2 and whether its low two bits differ from 2. For arg2 =
                // 2 that is (0, false); for arg2 = 3 it is (1, true). When R returns false, U is
                // called and the view is not drawn.
                if (!((J_2) composer).R(((Integer) arg2).intValue() & 1, (((Integer) arg2).intValue() & 3) != 2)) {
                    ((J_2) composer).U();
                    return unit;
                }
                view.b.a(composer, 0);
                return unit;
            }
            case 2: {
                TrailingItem item = (TrailingItem) this.target;
                b0.l composer = (b0.l) arg1;
                if (((J_2) composer).R(((Integer) arg2).intValue() & 1, (((Integer) arg2).intValue() & 3) != 2)) {
                    TrailingContent trailing = item.content;
                    // Every branch, including the empty fallback, pairs its own a0 key with a
                    // closing q(false), so the calls stay matched whichever subtype arrives.
                    if (trailing instanceof TrailingBadge) {
                        ((J_2) composer).a0(1875652127);
                        TrailingBadge badge = (TrailingBadge) trailing;
                        y0.s_2 containerColor = badge.containerColor;
                        ((J_2) composer).a0(-216588294);
                        ((J_2) composer).q(false);
                        // Each color is unwrapped to its raw long field a before being passed on.
                        long containerValue = containerColor.a;
                        y0.s_2 contentColor = badge.contentColor;
                        ((J_2) composer).a0(-216585127);
                        ((J_2) composer).q(false);
                        long contentValue = contentColor.a;
                        // The badge text is drawn by a nested ShelfUtil2 with factoryId 4 over the
                        // same TrailingBadge, wrapped by l0.i_2.d.
                        Y0_2.a(null, J.e_2.a(4), containerValue, contentValue, 0.0f, 0.0f, l0.i_2.d(456436493, new ShelfUtil2(trailing, 4), composer), composer, 12582912, 113);
                        ((J_2) composer).q(false);
                    } else if (trailing instanceof TrailingIndicator) {
                        ((J_2) composer).a0(1876283566);
                        y0.s_2 color = ((TrailingIndicator) trailing).color;
                        ((J_2) composer).a0(-216567314);
                        ((J_2) composer).q(false);
                        long colorValue = color.a;
                        // An indicator passes only its color, together with n0_2.d applied to
                        // r0.n_2.a and 8.
                        W.k.a(n0_2.d(r0.n_2.a, 8), colorValue, 0L, null, composer, 6, 12);
                        ((J_2) composer).q(false);
                    } else {
                        ((J_2) composer).a0(1876513679);
                        ((J_2) composer).q(false);
                    }
                } else {
                    ((J_2) composer).U();
                }
                return unit;
            }
            case 3: {
                ImageUpdateListener2 imageUpdateListener2 = (ImageUpdateListener2) this.target;
                b0.l composer = (b0.l) arg1;
                if (((J_2) composer).R(((Integer) arg2).intValue() & 1, (((Integer) arg2).intValue() & 3) != 2)) {
                    // textResId wins over text when both are set, and the resource id is resolved
                    // through g3.f_2.J before drawing.
                    if (imageUpdateListener2.textResId != null) {
                        ((J_2) composer).a0(1196697610);
                        b1_2.b(g3.f_2.J(composer, imageUpdateListener2.textResId), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 262142);
                        ((J_2) composer).q(false);
                    } else if (imageUpdateListener2.text != null) {
                        ((J_2) composer).a0(1196810109);
                        b1_2.b(imageUpdateListener2.text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 262142);
                        ((J_2) composer).q(false);
                    } else {
                        ((J_2) composer).a0(1191964189);
                        ((J_2) composer).q(false);
                    }
                } else {
                    ((J_2) composer).U();
                }
                return unit;
            }
            case 4: {
                TrailingContent content = (TrailingContent) this.target;
                b0.l composer = (b0.l) arg1;
                if (((J_2) composer).R(((Integer) arg2).intValue() & 1, (((Integer) arg2).intValue() & 3) != 2)) {
                    // The cast relies on target being a TrailingBadge, as in the case 2 badge
                    // branch that creates this case; the text style comes from the composer's
                    // j0_2.a value.
                    b1_2.b(((TrailingBadge) content).text, E.d_2.o(r0.n_2.a, 4, 2), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((f0_2) ((J_2) composer).j(j0_2.a)).b.o, composer, 48, 131068);
                } else {
                    ((J_2) composer).U();
                }
                return unit;
            }
            case 5: {
                q2.c_2 composeView = (q2.c_2) this.target;
                b0.l composer = (b0.l) arg1;
                if (((J_2) composer).R(((Integer) arg2).intValue() & 1, (((Integer) arg2).intValue() & 3) != 2)) {
                    // Delegates to the view's current content, passing flags 0.
                    composeView.getContent().invoke(composer, 0);
                } else {
                    ((J_2) composer).U();
                }
                return unit;
            }
            case 6: {
                x.G_2 content = (x.G_2) this.target;
                // No skip check is made here: arg2 is not read and the flags are replaced by
                // b0.s_2.B(1).
                content.a((b0.l) arg1, b0.s_2.B(1));
                return unit;
            }
            default: {
                B8.a_2 callback = (B8.a_2) this.target;
                y7.a_2.i(callback, (b0.l) arg1, b0.s_2.B(1));
                return unit;
            }
        }
    }
}
