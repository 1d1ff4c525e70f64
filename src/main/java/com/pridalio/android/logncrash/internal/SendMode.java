package com.pridalio.android.logncrash.internal;

/**
 * Network send policies; copyValues returns a copy of the declaration-order array.
 */
public enum SendMode {
   ALL,
   ONLY_WIFI_WITHOUT_FILE_SAVE,
   ONLY_WIFI_WITH_FILE_SAVE;

   public static SendMode[] copyValues() {
      return values().clone();
   }
}
