/*
 * Mutable holder of a TriState mode and an enabled flag, extending CollectionsUtil.
 */
package app.closure;

import app.workdb.CollectionsUtil;

public final class ToggleStateHolder extends CollectionsUtil {
   public TriState mode;
   public boolean enabled;
}
