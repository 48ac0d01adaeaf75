/*
 * Entry that also exposes an array of child entries.
 */
package app.providers;

import app.validation2.Entry;

public interface ChildrenProvider extends Entry {
    Entry[] getChildren();
}
