/*
 * Wraps one function and adapts its call according to stopOnTrue. With 0 it records the result's
 * id in GlobalState.openIds. With 1 it hands the function and argument to com.bumptech.glide.d_2.q
 * inside a SwitchTask and returns o8.t_2.a. With 2 it applies the function to a Long. Any other
 * value applies it to the w field of a b0_2 node.
 */
package app.core;

import app.dispatch2.SwitchTask;

import R0.L0_2;

import z.b0_2;

public final class MultiFunction implements B8.c_2 {
    public final int stopOnTrue;
    public final B8.c_2 function;

    public MultiFunction(B8.c_2 function, int stopOnTrue) {
        this.stopOnTrue = stopOnTrue;
        this.function = function;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        switch (stopOnTrue) {
            case 0:
                GuideDialogClickListener guideDialogClickListener = (GuideDialogClickListener) this.function.invoke((BackPressListener) obj);
                // openIds is read and replaced under GlobalState.lock, so concurrent calls cannot
                // overwrite each other's additions.
                synchronized (GlobalState.lock) {
                    GlobalState.openIds = GlobalState.openIds.with(guideDialogClickListener.getId());
                }
                return guideDialogClickListener;
            case 1:
                B8.c_2 callback = this.function;
                com.bumptech.glide.d_2.q(new SwitchTask(21, callback, obj));
                return o8.t_2.a;
            case 2:
                B8.c_2 mapper = this.function;
                Long value = (Long) obj;
                return mapper.invoke(value);
            default:
                B8.c_2 predicate = this.function;
                L0_2 node = (L0_2) obj;
                // Any other L0_2 node type is rejected with IllegalStateException instead of being
                // passed on.
                if (node instanceof b0_2) {
                    result = predicate.invoke(((b0_2) node).w);
                    return (Boolean) result;
                }
                throw new IllegalStateException("Node is not a GestureNode instance".toString());
        }
    }
}
