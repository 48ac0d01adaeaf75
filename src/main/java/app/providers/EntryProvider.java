/*
 * Contract for something that hands out its entries as a raw Set.
 */
package app.providers;

import java.util.Set;

public interface EntryProvider {
    Set getEntries();
}
