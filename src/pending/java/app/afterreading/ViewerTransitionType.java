package app.afterreading;

import app.workdb.CollectionsUtil;

import enums.EntryList;

public enum ViewerTransitionType {
  TOUCH,
  AUTO, 
  NONE,
  STORE,
  STORE_SELECT_VIEWER;

  private static final EntryList entries = CollectionsUtil.toEntryList(values());

  public static EntryList getEntries() {
    return entries;
  }
}
