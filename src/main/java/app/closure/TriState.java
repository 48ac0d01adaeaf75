/*
 * Three-valued flag whose entries list is built once from values() and cached.
 */
package app.closure;

import kotlin.enums.EnumEntriesKt;

public enum TriState {
   Yes,
   No,
   NotInitialized;

   private static final kotlin.enums.EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }
}
