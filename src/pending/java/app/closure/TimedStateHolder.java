/*
 * Mutable holder of a delegate and a long stamp, extending CollectionsUtil.
 */
package app.closure;

import app.workdb.CollectionsUtil;

public final class TimedStateHolder extends CollectionsUtil {
   public L0.u_2 delegate;
   public long stamp;
}
