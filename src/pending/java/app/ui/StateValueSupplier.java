/*
 * Supplies a value read from the wrapped state $it. Indices 0 and 2 return $it.d.getValue(), while
 * 1 and every other index return $it.f().
 */
package app.ui;

public final class StateValueSupplier implements B8.a_2 {
    public final int switchIndex;
    public final x.v0_2 $it;

    /**
     * index is stored without a range check, so any value other than 0 or 2 takes the f() path.
     */
    public StateValueSupplier(x.v0_2 state, int index) {
        this.switchIndex = index;
        this.$it = state;
    }

    @Override // B8.a_2
    public final Object invoke() {
        switch (this.switchIndex) {
            case 0:
                return this.$it.d.getValue();
            case 1:
                return this.$it.f();
            case 2:
                return this.$it.d.getValue();
            default:
                return this.$it.f();
        }
    }
}
