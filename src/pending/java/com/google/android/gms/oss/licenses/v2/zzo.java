/*
 * Stateless DefaultsSource, reachable only through the shared instance zza.
 */
package com.google.android.gms.oss.licenses.v2;

import defaults.DefaultsSource;

public final class zzo implements DefaultsSource {
    public static final zzo zza = new zzo();

    private zzo() {
    }
}
