/*
 * Lists the ways a viewer can be entered; getEntries exposes the constants as a Kotlin EnumEntries
 * built once from values().
 */
package app.afterreading;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ViewerTransitionType {
  TOUCH,
  AUTO, 
  NONE,
  STORE,
  STORE_SELECT_VIEWER;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return entries;
  }
}
