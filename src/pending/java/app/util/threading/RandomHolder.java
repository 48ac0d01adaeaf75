/*
 * Chooses one RandomProvider at class initialization, by SDK level, and shares it through the
 * static provider field.
 */
package app.util.threading;

import platform.SdkVersionHolder;

import app.random.ThreadLocalRandomProvider;

public abstract class RandomHolder {
    public static final RandomProvider provider;

    public RandomHolder() {
    }

    public RandomHolder(int i) {
    }

    static {
        // below SDK 34 the legacy provider is used
        RandomProvider p;
        Integer num = SdkVersionHolder.sdkInt;
        // A null SDK value is handled like 34 or above and selects ThreadLocalRandomProvider.
        if (num == null || num.intValue() >= 34) {
            p = new ThreadLocalRandomProvider();
        } else {
            p = new LegacyRandomProvider();
        }
        provider = p;
    }
}
