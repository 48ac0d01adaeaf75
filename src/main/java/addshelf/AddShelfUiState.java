/*
 * Immutable holder of four flags; copy$default builds a new instance that replaces chosen flags
 * and keeps the rest, and equals and hashCode cover all four fields, so states with equal flags
 * compare equal.
 */
package addshelf;

public final class AddShelfUiState {
    public final boolean isAcquiring;
    public final boolean isLoggedIn;
    public final boolean isSyncFeatureEnabled;
    public final boolean isSyncing;

    /**
     * Parameter order is syncing, acquiring, sync-feature-enabled, logged-in, which differs from
     * the field declaration order; copy$default and callers pass arguments in this order.
     */
    public AddShelfUiState(boolean isSyncing, boolean isAcquiring, boolean isSyncFeatureEnabled, boolean isLoggedIn) {
        this.isSyncing = isSyncing;
        this.isAcquiring = isAcquiring;
        this.isSyncFeatureEnabled = isSyncFeatureEnabled;
        this.isLoggedIn = isLoggedIn;
    }

    // Each set bit of mask keeps the matching field of addShelfUiState instead of the given value.
    public static AddShelfUiState copy$default(AddShelfUiState addShelfUiState, boolean syncing, boolean acquiring, boolean syncFeatureEnabled, boolean loggedIn, int mask) {
        // Example: mask 13 (1 + 4 + 8) keeps isSyncing, isSyncFeatureEnabled and isLoggedIn from
        // the source, so only the acquiring argument is used; mask 0 uses all four arguments.
        if ((mask & 1) != 0) {
            syncing = addShelfUiState.isSyncing;
        }
        if ((mask & 2) != 0) {
            acquiring = addShelfUiState.isAcquiring;
        }
        if ((mask & 4) != 0) {
            syncFeatureEnabled = addShelfUiState.isSyncFeatureEnabled;
        }
        if ((mask & 8) != 0) {
            loggedIn = addShelfUiState.isLoggedIn;
        }
        return new AddShelfUiState(syncing, acquiring, syncFeatureEnabled, loggedIn);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AddShelfUiState)) {
            return false;
        }
        AddShelfUiState addShelfUiState = (AddShelfUiState) other;
        return this.isSyncing == addShelfUiState.isSyncing && this.isAcquiring == addShelfUiState.isAcquiring && this.isSyncFeatureEnabled == addShelfUiState.isSyncFeatureEnabled && this.isLoggedIn == addShelfUiState.isLoggedIn;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order syncing, acquiring, sync-feature-enabled, logged-in with
        // factor 31, so the same flags in other positions hash differently; Boolean.hashCode gives
        // 1231 for true and 1237 for false.
        return Boolean.hashCode(this.isLoggedIn) + ((Boolean.hashCode(this.isSyncing) * 31 + Boolean.hashCode(this.isAcquiring)) * 31 + Boolean.hashCode(this.isSyncFeatureEnabled)) * 31;
    }

    @Override
    public final String toString() {
        return "AddShelfUiState(isSyncing=" + this.isSyncing + ", isAcquiring=" + this.isAcquiring + ", isSyncFeatureEnabled=" + this.isSyncFeatureEnabled + ", isLoggedIn=" + this.isLoggedIn + ")";
    }
}
