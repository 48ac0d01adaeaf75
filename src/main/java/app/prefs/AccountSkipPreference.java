/*
 * Reads the flag once, in the constructor, from the shelf preference store, passing false as the
 * default. An existing instance does not see later changes to the store.
 */
package app.prefs;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

/**
 * Whether the account prompt is skipped ("accountskip" in the shelf store), loaded when
 * constructed; the settings screen's clear-skip action resets it.
 */
public final class AccountSkipPreference {
    public boolean accountSkip;

    public AccountSkipPreference() {
        accountSkip = PreferenceManager2.getInstance().getBoolean2("accountskip", false, PreferenceKey.SHELF_PREFERNCE);
    }
}
