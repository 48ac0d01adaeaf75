package app.closure;

import app.workdb.CollectionsUtil;

/**
 * NotInitialized keeps an unset value apart from Yes and No.
 */
public enum TriState {
   Yes,
   No,
   NotInitialized;

   private static final v8.a_2 $ENTRIES = CollectionsUtil.enumEntries(values());

   public static v8.a_2 getEntries() {
      return $ENTRIES;
   }
}
